/* Stand-in for the client's detail window: a plain JFrame around a module's detail panel. */
package com.uvc.core;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.services.WindowInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class DetailWindow extends JFrame implements WindowInterface {
    private final Frame owner;
    private final AbstractDetailPanel detailPanel;
    private final JToolBar toolBar = new JToolBar();
    private final Runnable onClosed;

    public DetailWindow(Frame owner, AbstractDetailPanel detailPanel, Runnable onClosed) {
        this.owner = owner;
        this.detailPanel = detailPanel;
        this.onClosed = onClosed;
        toolBar.setFloatable(false);
        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(detailPanel, BorderLayout.CENTER);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doClose(true);
            }
        });
    }

    public AbstractDetailPanel getDetailPanel() {
        return detailPanel;
    }

    /** userRequest true lets the panel veto the close (unsaved changes); false only tells it. */
    public void doClose(boolean userRequest) {
        if (!detailPanel.componentClosing(userRequest) && userRequest) {
            return;
        }
        dispose();
        if (onClosed != null) {
            onClosed.run();
        }
    }

    public void activate() {
        if ((getExtendedState() & Frame.ICONIFIED) != 0) {
            setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        }
        setVisible(true);
        toFront();
        requestFocus();
    }

    public void setMenuItems(ModuleActionComponentData[] items) {
        JMenuBar menuBar = new JMenuBar();
        for (ModuleActionComponentData item : items) {
            if (item.getComponent() instanceof JMenu) {
                menuBar.add((JMenu) item.getComponent());
            } else {
                menuBar.add(item.getComponent());
            }
        }
        setJMenuBar(menuBar);
        validate();
    }

    public void setToolbarItems(ModuleActionComponentData[] items) {
        toolBar.removeAll();
        for (ModuleActionComponentData item : items) {
            JComponent component = item.getComponent();
            toolBar.add(component);
        }
        toolBar.revalidate();
        toolBar.repaint();
    }

    /** Fits the window to its content plus extraHeight and, if asked, centres it on its owner; shows it the first time. */
    public void setupWindowLocation(boolean center, int extraHeight) {
        pack();
        Dimension size = getSize();
        setSize(size.width, size.height + Math.max(0, extraHeight));
        if (center) {
            setLocationRelativeTo(owner);
        }
        if (!isVisible()) {
            setVisible(true);
            detailPanel.componentShown();
        }
    }
}
