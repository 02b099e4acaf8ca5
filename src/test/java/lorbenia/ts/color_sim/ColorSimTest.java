/*
 * Exercises the ColorSim applet end to end, building it either through main, which is expected to
 * show it in a visible JFrame, or through a bare init(). It then finds the widgets by their layout
 * position and drives them as a user would. Character panels are painted straight into an
 * off-screen ARGB image and checked pixel by pixel. reach fills fields the other helpers share, so
 * it or start must run before shown or any use of box, panel or background.
 */
package lorbenia.ts.color_sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.junit.Test;

/** Runs each job through ColorSim as init() builds it from the shipped chardata.dat. */
public class ColorSimTest {
    /**
     * Opaque packed ARGB values (alpha byte FF), in the same form getRGB returns for a
     * TYPE_INT_ARGB image.
     */
    private static final int SKIN = 0xFFF0C8A0, EYES = 0xFF203060;

    /**
     * Only reach assigns these, and each call overwrites all four, so they refer to the most
     * recently reached applet.
     */
    private JPanel panel, charPanel;
    private JComboBox<?> box;
    private JSlider background;

    /**
     * Takes JApplet rather than ColorSim because the instance built through the separate class
     * loader has a distinct ColorSim class and would fail that cast.
     */
    private void reach(JApplet sim) {
        panel = (JPanel) sim.getContentPane().getComponent(0);
        BorderLayout layout = (BorderLayout) panel.getLayout();
        charPanel = (JPanel) layout.getLayoutComponent(BorderLayout.CENTER);
        box = (JComboBox<?>) layout.getLayoutComponent(BorderLayout.NORTH);
        background = (JSlider) layout.getLayoutComponent(BorderLayout.SOUTH);
    }

    private void start() {
        ColorSim sim = new ColorSim();
        sim.init();
        reach(sim);
    }

    private CharacterPanel shown() {
        // Exactly one child shows that picking a character replaces the panel instead of adding
        // another beside it.
        assertEquals(1, charPanel.getComponentCount());
        return (CharacterPanel) charPanel.getComponent(0);
    }

    /** Paints the panel's figure; its sheet pixel (x, y) lands at (x, y + 60). */
    private static BufferedImage paint(CharacterPanel character) {
        BufferedImage out = new BufferedImage(100, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics g = out.getGraphics();
        // Called directly with no on-screen window, so pixels the figure leaves uncovered stay 0,
        // fully transparent.
        character.paintComponent(g);
        g.dispose();
        return out;
    }

    private static int pixel(BufferedImage figure, int x, int y) {
        // For example, pixel(figure, 20, 25) reads image row 85.
        return figure.getRGB(x, y + 60);
    }

    private static <T extends Component> List<T> find(Container parent, Class<T> type, List<T> found) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            // Depth-first and pre-order: a match is added before its own children are searched, so
            // the results follow container order, which the label and slider checks rely on.
            if (c instanceof Container) find((Container) c, type, found);
        }
        return found;
    }

    @Test
    public void startOpensTheFrameWithTheFirstCharacter() {
        ColorSim.main(new String[0]);
        JFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible() && f instanceof JFrame) frame = (JFrame) f;
        }
        try {
            ColorSim sim = (ColorSim) frame.getContentPane().getComponent(0);
            assertEquals(320, sim.getWidth());
            assertEquals(280, sim.getHeight());
            reach(sim);
            assertEquals(2, box.getItemCount());
            assertEquals("Fighter", box.getItemAt(0).toString());
            assertEquals("Mage", box.getItemAt(1).toString());
            assertSame(box.getItemAt(0), shown());
            List<String> labels = new ArrayList<String>();
            for (JLabel label : find(shown(), JLabel.class, new ArrayList<JLabel>())) labels.add(label.getText());
            assertEquals(Arrays.asList("Hair", "Armor"), labels);

            BufferedImage figure = paint(shown());
            assertEquals(SKIN, pixel(figure, 20, 25));
            assertEquals(EYES, pixel(figure, 18, 28));
            assertEquals(0xFF804020, pixel(figure, 20, 15));
            assertEquals(0xFFA0A0B0, pixel(figure, 20, 50));
            assertEquals(0, pixel(figure, 0, 0));
        } finally {
            // Runs even when an assertion fails, so the window does not linger into later tests.
            frame.dispose();
        }
    }

    @Test
    public void startReadsEveryCharacterFromAStreamThatGivesOneByteARead() throws Exception {
        URL classes = ColorSim.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent stops delegation to the test's loader, so ColorSim and its data load anew
        // from the same location. The streams this loader hands out return at most one byte per
        // array read and report nothing available, so the applet must keep reading to end of
        // stream to get both characters.
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, null) {
            @Override
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 1));
                    }

                    @Override
                    public int available() {
                        return 0;
                    }
                };
            }
        };
        JApplet sim = (JApplet) loader.loadClass(ColorSim.class.getName()).getConstructor().newInstance();
        sim.init();
        reach(sim);
        assertEquals(2, box.getItemCount());
        assertEquals("Mage", box.getItemAt(1).toString());
    }

    @Test
    public void pickingACharacterShowsItsPanelInstead() {
        start();
        box.setSelectedIndex(1);
        assertSame(box.getItemAt(1), shown());
        assertEquals(0xFF6020A0, pixel(paint(shown()), 30, 8));
    }

    @Test
    public void partSliderRecoloursOnlyItsPart() {
        start();
        // Moving the first slider in pre-order to 1 must change the pixel at (20, 15) and leave
        // the armour and skin pixels as they were.
        find(shown(), JSlider.class, new ArrayList<JSlider>()).get(0).setValue(1);
        BufferedImage figure = paint(shown());
        assertEquals(0xFF202020, pixel(figure, 20, 15));
        assertEquals(0xFFA0A0B0, pixel(figure, 20, 50));
        assertEquals(SKIN, pixel(figure, 20, 25));
    }

    @Test
    public void backgroundSliderRunsFromWhiteThroughHuesToBlack() {
        start();
        // Each row is {slider value, expected RGB}, and the rows imply bands of 33 steps. For
        // example, 40 lies 7 steps into the second band, giving hue 7/33 at saturation 0.66, while
        // 100 is black and 0 returns to white.
        int[][] expected = {
            {10, Color.HSBtoRGB(10 / 33f, 0.33f, 1)},
            {40, Color.HSBtoRGB(7 / 33f, 0.66f, 1)},
            {80, Color.HSBtoRGB(14 / 33f, 1, 1)},
            {100, 0xFF000000},
            {0, 0xFFFFFFFF},
        };
        for (int[] step : expected) {
            background.setValue(step[0]);
            assertEquals("value " + step[0], step[1], panel.getBackground().getRGB());
        }
    }

    @Test
    public void laterTablesWinAndUnnamedIndicesStayTransparent() {
        // Each entry is an index byte followed by red, green and blue, so index 1 maps to
        // 0xFF102030 once an opaque alpha is added.
        TransTable def = new TransTable(new byte[] {1, 0x10, 0x20, 0x30, 2, 0x11, 0x11, 0x11});
        TransTable first = new TransTable(new byte[] {2, 0x22, 0x22, 0x22, 3, 0x23, 0x23, 0x23});
        TransTable second = new TransTable(new byte[] {3, 0x33, 0x33, 0x33});
        // Index 2 is in def and first, and first wins. Index 3 is in first and second, and second
        // wins. Index 4 is in no table, so it reads as 0.
        CharacterImage image = new CharacterImage(new int[] {1, 2, 3, 4}, 4, 1, def,
                new TransTable[] {first, second});
        assertEquals(0xFF102030, image.getRGB(0, 0));
        assertEquals(0xFF222222, image.getRGB(1, 0));
        assertEquals(0xFF333333, image.getRGB(2, 0));
        assertEquals(0, image.getRGB(3, 0));
    }
}
