package model;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Category chooser for one or more contacts. A category string is a comma-separated list of
 * category names, for example "Family,Golf". The dialog shows one check box per category of the
 * user's list (and per category the contacts already have); a box is checked when every contact
 * has that category. Confirming adds each category whose box was checked to every contact and
 * removes each category whose box was cleared; categories left alone stay as they were.
 */
public class NameBuilder extends JDialog
{

    public NameBuilder(Frame owner, boolean modal, CategoryData.ViewType viewType, String current[], AbstractApplication application)
    {
        super(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Categories"), modal);
        this.current = current.clone();
        Set<String> names = new LinkedHashSet<String>();
        CategoryData categories[] = application.getUserPreferenceData().getCategoryData(viewType);
        if(categories != null)
            for(int i = 0; i < categories.length; i++)
                names.add(categories[i].getName());

        for(int i = 0; i < current.length; i++)
            names.addAll(split(current[i]));

        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        for(String name : names)
        {
            boolean inAll = current.length > 0;
            for(int i = 0; i < current.length; i++)
                inAll &= split(current[i]).contains(name);

            JCheckBox box = new JCheckBox(name, inAll);
            boxes.add(box);
            checkedBefore.add(inAll);
            boxPanel.add(box);
        }

        JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(true);
            }
        });
        JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(okButton);
        buttons.add(cancelButton);

        JScrollPane scroll = new JScrollPane(boxPanel);
        scroll.setPreferredSize(new java.awt.Dimension(260, 240));
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(scroll, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(okButton);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                close(false);
            }
        });
        pack();
    }

    /**
     * Shows the dialog over parent and runs onClose once it is closed either way; wait makes
     * this call return only after that.
     */
    public void showDialog(JRootPane parent, Runnable onClose, boolean wait)
    {
        this.onClose = onClose;
        setLocationRelativeTo(parent);
        if(wait)
            setModal(true);
        setVisible(true);
    }

    public boolean isAccepted()
    {
        return accepted;
    }

    /**
     * The new category string of each contact, in the order given to the constructor.
     */
    public String[] getValues()
    {
        return current.clone();
    }

    /**
     * The new category string of the first contact.
     */
    public String getResult()
    {
        return current.length == 0 ? null : current[0];
    }

    /**
     * Appends category to links unless it is there already. For example ("Family", "Golf") gives
     * "Family,Golf", and (null, "Golf") gives "Golf".
     */
    public static String addCategory(String links, String category)
    {
        List<String> names = split(links);
        if(!names.contains(category.trim()))
            names.add(category.trim());
        return String.join(",", names);
    }

    /**
     * Takes category out of links. For example ("Family,Golf", "Family") gives "Golf".
     */
    public static String removeCategory(String links, String category)
    {
        List<String> names = split(links);
        names.remove(category.trim());
        return String.join(",", names);
    }

    private void close(boolean ok)
    {
        accepted = ok;
        if(ok)
        {
            for(int i = 0; i < current.length; i++)
                for(int j = 0; j < boxes.size(); j++)
                {
                    JCheckBox box = boxes.get(j);
                    boolean has = split(current[i]).contains(box.getText());
                    if(box.isSelected() && !has)
                        current[i] = addCategory(current[i], box.getText());
                    else
                    if(!box.isSelected() && checkedBefore.get(j) && has)
                        current[i] = removeCategory(current[i], box.getText());
                }
        }
        setVisible(false);
        dispose();
        if(onClose != null)
            onClose.run();
    }

    private static List<String> split(String links)
    {
        List<String> names = new ArrayList<String>();
        if(links != null)
            for(String name : links.split(","))
                if(name.trim().length() > 0 && !names.contains(name.trim()))
                    names.add(name.trim());

        return names;
    }

    private final String current[];
    private final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
    private final List<Boolean> checkedBefore = new ArrayList<Boolean>();
    private Runnable onClose;
    private boolean accepted;
}
