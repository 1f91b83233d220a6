/* Stand-in for the client framework's editing commands of a text editor: an Edit menu, a Format menu and style buttons. */
package com.uvc.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoManager;

public class EditActions {
    private final JTextComponent target;
    private final UndoManager undoManager = new UndoManager();
    private final List<JMenu> menus = new ArrayList<JMenu>();
    private final List<JComponent> toolbarComponents = new ArrayList<JComponent>();

    private final UndoableEditListener undoListener = new UndoableEditListener() {
        public void undoableEditHappened(UndoableEditEvent event) {
            undoManager.addEdit(event.getEdit());
        }
    };

    private final PropertyChangeListener documentListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getOldValue() instanceof Document) {
                ((Document) event.getOldValue()).removeUndoableEditListener(undoListener);
            }
            if (event.getNewValue() instanceof Document) {
                ((Document) event.getNewValue()).addUndoableEditListener(undoListener);
            }
            undoManager.discardAllEdits();
        }
    };

    /** The commands work on target (styles need a styled editor such as a JTextPane). */
    public EditActions(JTextComponent target) {
        this.target = target;
        target.getDocument().addUndoableEditListener(undoListener);
        target.addPropertyChangeListener("document", documentListener);
    }

    /** The Edit menu: undo, redo, cut, copy, paste, select all. */
    public JMenu getMenu() {
        JMenu menu = new JMenu("Edit");
        menu.add(new AbstractAction("Undo") {
            public void actionPerformed(ActionEvent event) {
                if (undoManager.canUndo()) {
                    undoManager.undo();
                }
            }
        });
        menu.add(new AbstractAction("Redo") {
            public void actionPerformed(ActionEvent event) {
                if (undoManager.canRedo()) {
                    undoManager.redo();
                }
            }
        });
        menu.addSeparator();
        menu.add(onTarget("Cut", new DefaultEditorKit.CutAction()));
        menu.add(onTarget("Copy", new DefaultEditorKit.CopyAction()));
        menu.add(onTarget("Paste", new DefaultEditorKit.PasteAction()));
        menu.addSeparator();
        menu.add(onTarget("Select All", target.getActionMap().get(DefaultEditorKit.selectAllAction)));
        menus.add(menu);
        return menu;
    }

    /** The Format menu: bold, italic, underline, then font families, font sizes, colours and alignment as asked. */
    public JMenu buildMenu(boolean fonts, boolean sizes, boolean colors, boolean alignment) {
        JMenu menu = new JMenu("Format");
        menu.add(onTarget("Bold", new StyledEditorKit.BoldAction()));
        menu.add(onTarget("Italic", new StyledEditorKit.ItalicAction()));
        menu.add(onTarget("Underline", new StyledEditorKit.UnderlineAction()));
        if (fonts) {
            JMenu sub = new JMenu("Font");
            for (String family : new String[] {"SansSerif", "Serif", "Monospaced"}) {
                sub.add(onTarget(family, new StyledEditorKit.FontFamilyAction(family, family)));
            }
            menu.add(sub);
        }
        if (sizes) {
            JMenu sub = new JMenu("Size");
            for (int size : new int[] {10, 12, 14, 18, 24}) {
                sub.add(onTarget(Integer.toString(size), new StyledEditorKit.FontSizeAction(Integer.toString(size), size)));
            }
            menu.add(sub);
        }
        if (colors) {
            JMenu sub = new JMenu("Color");
            sub.add(onTarget("Black", new StyledEditorKit.ForegroundAction("Black", Color.BLACK)));
            sub.add(onTarget("Red", new StyledEditorKit.ForegroundAction("Red", Color.RED)));
            sub.add(onTarget("Green", new StyledEditorKit.ForegroundAction("Green", new Color(0, 128, 0))));
            sub.add(onTarget("Blue", new StyledEditorKit.ForegroundAction("Blue", Color.BLUE)));
            menu.add(sub);
        }
        if (alignment) {
            menu.addSeparator();
            addAlignment(menu, null);
        }
        menus.add(menu);
        return menu;
    }

    /** Toolbar buttons: bold, italic and underline with styles, left, center and right with alignment. */
    public List<JComponent> getToolbarComponents(boolean styles, boolean alignment) {
        List<JComponent> components = new ArrayList<JComponent>();
        if (styles) {
            components.add(button("B", new StyledEditorKit.BoldAction()));
            components.add(button("I", new StyledEditorKit.ItalicAction()));
            components.add(button("U", new StyledEditorKit.UnderlineAction()));
        }
        if (alignment) {
            addAlignment(null, components);
        }
        toolbarComponents.addAll(components);
        return components;
    }

    public void setMenuEnabled(boolean enabled) {
        for (JMenu menu : menus) {
            menu.setEnabled(enabled);
        }
    }

    public void setToolbarEnabled(boolean enabled) {
        for (JComponent component : toolbarComponents) {
            component.setEnabled(enabled);
        }
    }

    /** Stops following the editor; the menus and buttons built so far stay but are disabled. */
    public void dispose() {
        target.removePropertyChangeListener("document", documentListener);
        target.getDocument().removeUndoableEditListener(undoListener);
        undoManager.discardAllEdits();
        setMenuEnabled(false);
        setToolbarEnabled(false);
        menus.clear();
        toolbarComponents.clear();
    }

    private void addAlignment(JMenu menu, List<JComponent> components) {
        String[] names = {"Left", "Center", "Right"};
        int[] alignments = {StyleConstants.ALIGN_LEFT, StyleConstants.ALIGN_CENTER, StyleConstants.ALIGN_RIGHT};
        for (int i = 0; i < names.length; i++) {
            Action action = new StyledEditorKit.AlignmentAction(names[i], alignments[i]);
            if (menu != null) {
                menu.add(new JMenuItem(onTarget(names[i], action)));
            } else {
                components.add(button(names[i], action));
            }
        }
    }

    private JComponent button(String text, Action action) {
        JToggleButton button = new JToggleButton(onTarget(text, action));
        button.setFocusable(false);
        return button;
    }

    /** An action named text that runs action with the target as the event source. */
    private Action onTarget(String text, final Action action) {
        return new AbstractAction(text) {
            public void actionPerformed(ActionEvent event) {
                action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_PERFORMED, event.getActionCommand()));
            }
        };
    }
}
