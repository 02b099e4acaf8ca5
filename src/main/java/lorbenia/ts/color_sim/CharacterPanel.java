/*
 * Builds one character's view from its color data and sprite pixels, and lets the user recolor
 * each part. The constructor parses a default table followed by named parts, each with a list of
 * alternative tables, and creates a labeled slider row per part. It hands the default table plus
 * each part's first table to a CharacterImage. Moving a part's slider swaps that part's table in
 * the shared image, rebuilds it and repaints the panel, which draws the image below a fixed top
 * margin.
 */
package lorbenia.ts.color_sim;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CharacterPanel extends JPanel {
    /**
     * Vertical offset at which the sprite is drawn; the rigid area added below reserves this space
     * plus the sprite's height, so the slider box lands beneath the image.
     */
    private static final int Y_SPACE = 60;

    private final String name;
    private final CharacterImage image;

    public CharacterPanel(String name, byte[] data, int[] pixels, int width, int height) throws IOException {
        this.name = name;
        Box box = Box.createVerticalBox();
        int pos = 0;
        // The leading byte counts entries of four bytes each; for example, 3 gives a 12-byte
        // default table.
        int len = (data[pos++] & 0xFF) * 4;

        byte[] tableBytes = new byte[len];
        System.arraycopy(data, pos, tableBytes, 0, len); pos += len;
        TransTable defaultTable = new TransTable(tableBytes);

        // each part: name length, UTF-8 name, table count, then the tables
        LinkedList<TransTable> baseTables = new LinkedList<TransTable>();
        while(pos < data.length) {
            int nameLen = data[pos++] & 0xFF;
            byte[] nameBytes = new byte[nameLen];
            System.arraycopy(data, pos, nameBytes, 0, nameLen); pos += nameLen;
            String partName = new String(nameBytes, "UTF-8");

            LinkedList<TransTable> tableList = new LinkedList<TransTable>();
            int count = data[pos++]  & 0xFF;
            for(int j = 0; j < count; j++) {
                int partTableLen = (data[pos++] & 0xFF) * 4;
                byte[] partTableBytes = new byte[partTableLen];
                System.arraycopy(data, pos, partTableBytes, 0, partTableLen); pos += partTableLen;
                tableList.add(new TransTable(partTableBytes));
            }
            TransTable[] partTables = new TransTable[tableList.size()];
            tableList.toArray(partTables);
            // The part's id is the number of parts read before it, which is also its index in
            // baseArray, so setTrans replaces the right slot; the part's first table matches the
            // slider's initial value of 0.
            box.add(new Part(baseTables.size(), partName, partTables));
            baseTables.add(partTables[0]);
        }
        TransTable[] baseArray = new TransTable[baseTables.size()];
        baseTables.toArray(baseArray);
        image = new CharacterImage(pixels, width, height, defaultTable, baseArray);

        setOpaque(false);
        box.setOpaque(false);
        add(Box.createRigidArea(new Dimension(width, height + Y_SPACE)));
        add(box);
    }

    /**
     * Called from Part so that the outer panel, which paints the image, is repainted rather than
     * the Part itself.
     */
    private void repaintPanel() {
        repaint();
    }

    /**
     * The combo box displays this name for the panel.
     */
    public String toString() {
        return name;
    }

    @Override
    public void paintComponent(Graphics g) {
        g.drawImage(image, 0, Y_SPACE, null);
    }

    private class Part extends JPanel implements ChangeListener {
        private final int id;
        private final TransTable[] ttables;
        private final JSlider slider;

        private Part(int id, String s, TransTable[] ttables) {
            setOpaque(false);
            this.id = id;
            this.ttables = ttables;

            JLabel label = new JLabel(s);
            slider = new JSlider(0, ttables.length - 1, 0);
            label.setPreferredSize(new Dimension(200, 16));
            label.setOpaque(false);
            slider.setPreferredSize(new Dimension(200, 16));
            slider.addChangeListener(this);
            slider.setMinorTickSpacing(1);
            slider.setPaintTicks(true);
            slider.setSnapToTicks(true);
            slider.setOpaque(false);
            setLayout(new GridLayout(2,1));
            add(label);
            add(slider);
        }

        public void stateChanged(ChangeEvent e) {
            image.setTrans(id, ttables[slider.getValue()]);
            image.update();
            repaintPanel();
        }
    }
}
