package ui.phone;

import com.uvc.utils.LocaleUtils;
import util.PhoneFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.text.JTextComponent;

/**
 * Chooses the phone template of an address section: the layout its phone and fax numbers are
 * shown in. A template is stored as 0 for the user's default layout, or k for layout k - 1 of
 * PhoneFormatter.FORMATS. Pressing the button lists the templates; choosing one lays out the
 * attached fields again, as does leaving one of them.
 */
public class PhoneTemplateButton extends JButton {
    private int template;
    private int defaultFormat;
    private JTextComponent[] fields = new JTextComponent[0];

    public PhoneTemplateButton() {
        super("...");
        setMargin(new java.awt.Insets(0, 2, 0, 2));
        setFocusable(false);
    }

    /**
     * The template a section gets when it has none worth keeping: the user's default layout.
     */
    public static int getDefaultTemplate() {
        return 0;
    }

    /**
     * A stored template is replaced by the default when it is not a known one, or when there is no
     * number yet for it to apply to.
     */
    public boolean needsDefaultTemplate(int storedTemplate, String phone) {
        return storedTemplate < 0 || storedTemplate > PhoneFormatter.FORMATS.length || phone == null || phone.trim().length() == 0;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
        formatFields();
    }

    /**
     * The fields whose numbers follow the template (null entries are skipped), and the user's
     * default layout, an index of PhoneFormatter.FORMATS, which template 0 stands for.
     */
    public void attachFields(JTextComponent phone, JTextComponent phone2, JTextComponent fax, int defaultFormat) {
        this.defaultFormat = defaultFormat;
        this.fields = new JTextComponent[]{phone, phone2, fax};
        FocusAdapter formatter = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                formatField((JTextComponent) e.getComponent());
            }
        };
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                fields[i].addFocusListener(formatter);
            }
        }
    }

    /**
     * Opens the list of templates below the button instead of running an action.
     */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
        JPopupMenu menu = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i <= PhoneFormatter.FORMATS.length; i++) {
            final int value = i;
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(getLayoutName(i), i == template);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setTemplate(value);
                }
            });
            group.add(item);
            menu.add(item);
        }
        menu.applyComponentOrientation(getComponentOrientation());
        menu.show(this, 0, getHeight());
    }

    private String getLayoutName(int value) {
        if (value == 0) {
            return LocaleUtils.getString("Resources/Contact/LocaleInfo", "Default_Phone_Template");
        }
        String layout = PhoneFormatter.FORMATS[value - 1];
        return layout.length() == 0 ? LocaleUtils.getString("Resources/Contact/LocaleInfo", "Free_Form") : layout;
    }

    private int getFormat() {
        return template > 0 && template <= PhoneFormatter.FORMATS.length ? template - 1 : defaultFormat;
    }

    private void formatFields() {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                formatField(fields[i]);
            }
        }
    }

    private void formatField(JTextComponent field) {
        String text = field.getText();
        String formatted = PhoneFormatter.format(text, getFormat());
        if (formatted != null && !formatted.equals(text)) {
            field.setText(formatted);
        }
    }
}
