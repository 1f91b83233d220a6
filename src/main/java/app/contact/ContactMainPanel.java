package app.contact;

import com.uvc.ClientContext;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The panel the host shows for the module: the row of view controls (quick search, category and
 * view combos, user picker) above the module panel. It tells the module panel when it is shown or
 * hidden, and passes refresh requests on to it.
 */
public class ContactMainPanel extends JPanel implements ComponentListener, RefreshScreenInterface {
    private final ContactModulePanel modulePanel;
    private final JPanel viewControls;

    ContactMainPanel(Frame frame, GlobalPoolInterface globalPool, ContactModulePanel modulePanel, ClientContext context) {
        super(new BorderLayout());
        this.modulePanel = modulePanel;
        viewControls = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        viewControls.setBorder(BorderFactory.createEmptyBorder(4, 4, 0, 4));
        add(viewControls, BorderLayout.NORTH);
        add(modulePanel, BorderLayout.CENTER);
    }

    /**
     * Runs from the module panel's initialize, once its toolbar and menus exist.
     */
    void initialize() {
        modulePanel.buildViewControls(viewControls);
    }

    public void refreshScreen(RefreshScreenInterface.RefreshType refreshType, Object obj) {
        modulePanel.refreshScreen(refreshType, obj);
    }

    public void componentShown(ComponentEvent e) {
        modulePanel.setContactVisible(e, true);
    }

    public void componentHidden(ComponentEvent e) {
        modulePanel.setContactVisible(e, false);
    }

    public void componentResized(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }
}
