/* Stand-in for the client's print base: the Page Setup tab (header, paper, orientation, margins), kept in properties under a key. */
package printing;

import java.awt.GridLayout;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class PageSetupPanel extends JPanel {
    private static final String[] PAPERS = {"Letter", "Legal", "A4"};

    private final String key;
    private final JTextField headerField = new JTextField(20);
    private final JComboBox<String> paperCombo = new JComboBox<String>(PAPERS);
    private final JCheckBox landscapeCheck = new JCheckBox("Landscape");
    private final JSpinner[] margins = new JSpinner[4];

    /** Shows the settings saved under key, or the given defaults; margins are top, left, bottom, right in inches. */
    PageSetupPanel(Properties properties, String key, boolean showHeader, String header, String paper,
                   boolean landscape, double[] defaultMargins) {
        this.key = key;
        setName(key);
        setLayout(new GridLayout(0, 2, 10, 5));
        headerField.setText(properties.getProperty(key + ".Header", header));
        if (showHeader) {
            add(new JLabel("Header"));
            add(headerField);
        }
        paperCombo.setSelectedItem(properties.getProperty(key + ".Paper", paper));
        add(new JLabel("Paper"));
        add(paperCombo);
        landscapeCheck.setSelected(Boolean.parseBoolean(properties.getProperty(key + ".Landscape", Boolean.toString(landscape))));
        add(new JLabel("Orientation"));
        add(landscapeCheck);
        String[] names = {"Top", "Left", "Bottom", "Right"};
        for (int i = 0; i < margins.length; i++) {
            double value = defaultMargins[i];
            try {
                value = Double.parseDouble(properties.getProperty(key + ".Margin" + names[i], Double.toString(value)));
            } catch (NumberFormatException e) {
                // keep the default
            }
            margins[i] = new JSpinner(new SpinnerNumberModel(value, 0.0, 5.0, 0.05));
            add(new JLabel(names[i] + " margin (in)"));
            add(margins[i]);
        }
    }

    public PageSettings getPageSettings() {
        return new PageSettings((String) paperCombo.getSelectedItem(), landscapeCheck.isSelected(), margin(0), margin(1),
                margin(2), margin(3), headerField.getText());
    }

    void save(Properties properties) {
        PageSettings settings = getPageSettings();
        properties.setProperty(key + ".Header", settings.header);
        properties.setProperty(key + ".Paper", settings.paper);
        properties.setProperty(key + ".Landscape", Boolean.toString(settings.landscape));
        properties.setProperty(key + ".MarginTop", Double.toString(settings.top));
        properties.setProperty(key + ".MarginLeft", Double.toString(settings.left));
        properties.setProperty(key + ".MarginBottom", Double.toString(settings.bottom));
        properties.setProperty(key + ".MarginRight", Double.toString(settings.right));
    }

    private double margin(int i) {
        return ((Number) margins[i].getValue()).doubleValue();
    }
}
