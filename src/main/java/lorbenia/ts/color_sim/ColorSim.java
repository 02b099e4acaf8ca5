/*
 * Loads every character from a bundled data resource, offers them in a combo box, shows the chosen
 * one's CharacterPanel and lets a slider tint the background. init reads a length-prefixed image
 * holding all sprites side by side. It then reads, for each character, a name, its color data and
 * a width, cutting consecutive column slices from the sheet. Selecting another entry swaps the
 * panel shown, and main hosts the applet in a window and calls init itself.
 */
package lorbenia.ts.color_sim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ColorSim extends JApplet implements ChangeListener, ItemListener {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 280;

    private final JSlider slider;
    private final JPanel panel, charPanel;
    private final JComboBox box;

    public ColorSim() {
        super();
        try {
            // A failure here is ignored and the default look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) { }
        slider = new JSlider(0, 100, 0);
        panel = new JPanel();
        charPanel = new JPanel();
        box = new JComboBox();
    }

    public void init() {
        try {
            add(panel);
            panel.setLayout(new BorderLayout());

            BufferedInputStream is = new BufferedInputStream(getClass().getResourceAsStream("chardata.dat"));
            // Two bytes give the image's length, high byte first.
            int imageLength = ((is.read() << 8) | is.read());
            byte[] imageBytes = new byte[imageLength];
            is.readNBytes(imageBytes, 0, imageLength);

            BufferedImage characterSheet = ImageIO.read(new MemoryCacheImageInputStream(new ByteArrayInputStream(imageBytes)));
            int height = characterSheet.getHeight();
            int nameLen;
            int offset = 0;
            // characters are laid out side by side in the sheet
            while((nameLen = is.read()) != -1) {
                byte[] bytes = new byte[nameLen];
                is.readNBytes(bytes, 0, nameLen);
                String name = new String(bytes, "UTF-8");
                // The data length is two bytes, high byte first; the width is one byte, so a
                // sprite is at most 255 pixels wide, and all sprites share the sheet's height.
                int dataLen = (is.read() << 8) | is.read();
                byte[] data = new byte[dataLen];
                is.readNBytes(data, 0, dataLen);
                int width = is.read();
                int[] pixels = new int[width * height];
                characterSheet.getRGB(offset, 0, width, height, pixels, 0, width);
                // Advancing by the width makes the next character's slice start right after this
                // one.
                offset += width;
                box.addItem(new CharacterPanel(name, data, pixels, width, height));
            }
            is.close();

            box.addItemListener(this);
            panel.setBackground(new Color(0xFFFFFF));
            slider.addChangeListener(this);
            slider.setMinorTickSpacing(1);
            slider.setSnapToTicks(true);
            slider.setOpaque(false);
            // The combo box selects its first added entry, so that character is the one shown
            // first.
            charPanel.add((CharacterPanel)box.getSelectedItem());
            charPanel.setOpaque(false);
            panel.add(charPanel, BorderLayout.CENTER);
            panel.add(box, BorderLayout.NORTH);
            panel.add(slider, BorderLayout.SOUTH);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        JFrame jframe = new JFrame("TSColorSimulator");
        ColorSim colorSim = new ColorSim();
        colorSim.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        jframe.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        jframe.setResizable(false);
        colorSim.init();
        jframe.add(colorSim); jframe.pack(); jframe.setVisible(true);
    }

    public void stateChanged(ChangeEvent e) {
        int value = slider.getValue();
        // A value of 0 gives white and 100 gives black. In between, the hue is (value % 33)/33 and
        // the saturation is 0.33 below 34, 0.66 below 67 and 1 otherwise, at full brightness; for
        // example, 40 gives hue 7/33 at saturation 0.66.
        int rgb = value == 100 ? 0 : value == 0 ? 0xFFFFFF :
                Color.HSBtoRGB((value % 33) / 33f, value < 34 ? 0.33f : value < 67 ? 0.66f : 1, 1);
        panel.setBackground(new Color(rgb));
        repaint();
    }

    public void itemStateChanged(ItemEvent e) {
        charPanel.removeAll();
        charPanel.add((CharacterPanel)box.getSelectedItem());
        // validate lays out charPanel again after its child was replaced.
        validate(); repaint();
    }}
