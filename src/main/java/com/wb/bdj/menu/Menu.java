package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.SoundFactory;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Properties;

/**
 * <p>
 * Class for implementing a menu.
 * 
 */
public class Menu extends MenuObject {

    /** The children. */
    protected ArrayList children = new ArrayList();

    /** The visible. */
    private boolean visible = false;

    /** The suppressed. */
    private boolean suppressed = false;

    /** The animating. */
    private boolean animating = false;

    /** The popup initiator. */
    private MenuCallback popupInitiator = null;

    /** The trigger button. */
    private MenuButton triggerButton = null;

    /** The activated button. */
    protected MenuButton activatedButton = null;

    /** The sliding dir. */
    protected int slidingDir = 1;

    /** The focused btn. */
    protected MenuButton focusedBtn = null;

    /** The first button. */
    protected MenuButton firstButton = null;

    /** The keep last focused button. */
    protected boolean keepLastFocusedButton = true;

    /** The bg color. */
    protected Color bgColor = null;

    /** The bg scale ratio. */
    protected double bgScaleRatio = 1.0;

    /** The sticky. */
    protected boolean sticky = false;

    /** The target state. */
    protected BDJState targetState = null;
    /**
     * When null, the background is a plain rectangle. Otherwise its width and height are the
     * corner arcs passed to fillRoundRect.
     */
    protected Dimension arcSize = null;

    /** The focus locked. */
    private boolean focusLocked = false;

    /** The has shown. */
    public static boolean hasShown = false;

    /** The has black title shown. */
    public static boolean hasBlackTitleShown = false;

    /** The fading animation length. */
    public static final int FADING_ANIMATION_LENGTH = 400;

    /** The floating duration. */
    protected long floatingDuration = 0L;

    /**
     * Constructor.
     * 
     * @param newID
     *            the new id
     * @param parent
     *            the parent
     * @param properties
     *            the properties
     * @param menuManager
     *            the menu manager
     */
    public Menu(String newID, Menu parent, Properties properties, MenuManager menuManager) {
        // The superclass constructor runs first, so the fields are already set when the children
        // list is read from the "<id>.children" property.
        super(newID, parent, properties, menuManager);
        String list = properties.getProperty(newID + ".children");
        if (children != null && list != null && list.length() > 0) {
            // Child ids are comma separated and trimmed. An id already known to the manager is
            // reused and re-parented to this menu instead of being created again.
            DelimitedScanner delScan = new DelimitedScanner(list, ",");
            while (delScan.hasNext()) {
                String nextID = delScan.next().trim();
                MenuObject mo = menuManager.getMenuObject(nextID);
                if (mo == null) {
                    mo = menuManager.createMenuObject(nextID, this, properties);
                } else {
                    mo.setParent(this);
                }
                // An id that neither exists nor can be created is logged and skipped, so the
                // children list never holds null.
                if (mo == null) {
                    Log.logDebug(this, "ERROR: no such child of id: "
                            + nextID);
                } else {
                    children.add(mo);
                }
            }
        }
        // This must run after the children are added, because the first button is looked up among
        // them.
        firstButton = getFirstButton();

        // These attributes are registered for this class to be ignored by ConfigurableObject.
        String ignores[] = { "children", "triggerButton" };
        ConfigurableObject.addIgnoreAttrstoHashtable(this.getClass(), ignores);
    }

    /**
     * Gets the popup initiator.
     * 
     * @return the popup initiator
     */
    public MenuCallback getPopupInitiator() {
        return popupInitiator;
    }

    /* Configuration (from HashTable) enhancement functions */

    public void setBgScaleRatio(String ratio) {
        try {
            // A value that is non-positive or cannot be parsed falls back to 1.0, which means no
            // scaling.
            bgScaleRatio = Double.parseDouble(ratio);
            if (bgScaleRatio <= 0.0) {
                bgScaleRatio = 1.0;
            }
        } catch (Exception e) {
            bgScaleRatio = 1.0;
        }
    }

    /**
     * Get the first selectable (MenuButton) child button of this Menu.
     * 
     * @return first button
     */
    public MenuButton getFirstButton() {
        // The result is cached once it is found. If no button exists, the search runs again on
        // every call. The search is depth first: a nested menu with no button is passed over.
        if (firstButton == null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof MenuButton) {
                    firstButton = (MenuButton) children.get(i);
                    break;
                }
                if (children.get(i) instanceof Menu) {
                    firstButton = ((Menu) children.get(i)).getFirstButton();
                    if (firstButton != null) {
                        break;
                    }
                }
            }
        }
        return firstButton;
    }

    /**
     * Gets the last focused button.
     * 
     * @return the last focused button
     */
    public MenuButton getLastFocusedButton() {
        if (focusedBtn == null) {
            focusedBtn = getFirstButton();
        }
        return focusedBtn;
    }

    /**
     * Draws the Menu image, passing off drawing duties to any apropriate
     * children.
     * 
     * @param surface
     *            the surface
     */
    void draw(GraphicsSurface surface) {
        // The caller's clip is kept here so it can be restored at the end. Until then, all drawing
        // is limited to this menu's bounds.
        final Rectangle clip = (Rectangle) surface.getClip();

    	// This local size shadows the field, which getSize() fills and caches.
    	final Dimension size = getSize();
        if (clip != null) {
            surface.setClip(clip.intersection(new Rectangle(x, y, size.width, size.height)));
        } else {
            surface.setClip(new Rectangle(x, y, size.width, size.height));
        }

        if (bgColor != null) {
            Color color = surface.getColor();
            surface.setColor(bgColor);
            if (arcSize == null) {
            	surface.fillRect(x, y, size.width, size.height);
            } else {
            	surface.fillRoundRect(x, y, size.width, size.height, arcSize.width, arcSize.height);
            }
            surface.setColor(color);
        }

        ImageRegion[] im = getImages();
        if (im != null && im.length > 0 && im[0] != null) {
            if (this.size == null) {
                if (bgScaleRatio == 1.0) {
                    im[0].draw(surface, x, y);
                } else {
                    im[0].drawScaled(surface, x, y, size.width,
                            size.height);
                }
            } else {
                // The drawn area is the scaled image, cut to the menu size, and the source area is
                // that divided back by the ratio. For example, a 100x50 image at ratio 2 in a
                // 150x150 menu gives a 150x100 target from a 75x50 source.
                int clipX = Math
                        .min((int) (im[0].getWidth() * bgScaleRatio),
                                (int) this.size.width);
                int clipY = Math
                        .min((int) (im[0].getHeight() * bgScaleRatio),
                                (int) this.size.height);
                im[0].drawPart(surface, x, y, clipX, clipY, 0, 0,
                        (int) (clipX / bgScaleRatio),
                        (int) (clipY / bgScaleRatio));
            }
            // This switches a Src composite to SrcOver after the background, so the children blend
            // over it instead of replacing it.
            if (AlphaComposite.Src.equals(surface.getComposite())) {
                surface.setComposite(AlphaComposite.SrcOver);
            }
        }

        // Children keep coordinates relative to the menu, so the surface is shifted by the menu
        // position while they are drawn.
        surface.translate(x, y);
        for (int i = 0; i < children.size(); i++) {
            MenuObject mo = (MenuObject) children.get(i);
            // Suppressed child menus are skipped. All other children are drawn.
            if (!(mo instanceof Menu) || !((Menu) mo).isSuppressed()) {
                mo.draw(surface);
            }
        }
        // Remove the x,y translate
        surface.translate(-x, -y);
        surface.setClip(clip);
    }

    /**
     * drawAt Draws a specific region of this menu.
     * 
     * @param surface
     *            drawing abstraction layer
     * @param nx
     *            x translation from x of image
     * @param ny
     *            y translation from y of image
     * @param lx
     *            length of drawing region in x
     * @param ly
     *            length of drawing region in y
     */
    void drawAt(GraphicsSurface surface, int nx, int ny, int lx, int ly) {
        Dimension size = getSize();
        int waitForAdjustmentx = lx;
        int waitForAdjustmenty = ly;
        // The requested region is cut to the menu size. For example, a width of 100 with nx 80 and
        // lx 50 gives a width of 30. If the region lies outside the menu, the result is zero or
        // negative, and nothing is filled or drawn.
        if (nx + lx > size.width) {
            waitForAdjustmentx = size.width - nx;
        }
        if (ny + ly > size.height) {
            waitForAdjustmenty = size.height - ny;
        }
        if (bgColor != null && waitForAdjustmentx > 0 && waitForAdjustmenty > 0) {
            Color color = surface.getColor();
            surface.setColor(bgColor);
            if (arcSize == null) {
                surface.fillRect(x + nx, y + ny, waitForAdjustmentx, waitForAdjustmenty);
            } else {
                // The whole rounded rectangle is filled, but the clip limits the paint to the
                // dirty region. The previous clip is then restored.
                Rectangle lastMarkedDirty = new Rectangle(x + nx, y + ny, lx, ly);
                Shape markedDirty = surface.getClip();
                if (markedDirty != null) {
                    Rectangle rect = markedDirty.getBounds().intersection(lastMarkedDirty);
                    if (!rect.isEmpty()) {
                        surface.setClip(rect);
                    }
                } else {
                    surface.setClip(lastMarkedDirty);
                }
                surface.fillRoundRect(x, y, size.width, size.height, arcSize.width, arcSize.height);
                surface.setClip(markedDirty);
            }
            surface.setColor(color);
        }
        ImageRegion[] im = getImages();
        if (im != null && im.length > 0 && im[0] != null) {
            if (waitForAdjustmentx > 0 && waitForAdjustmenty > 0) {
                if (bgScaleRatio == 1.0) {
                    // Without scaling, the copied width and height are also limited to the image
                    // size past nx and ny.
                    im[0].drawPart(surface, x + nx, y + ny, 
                            Math.min(im[0].getWidth() - nx, waitForAdjustmentx),
                            Math.min(im[0].getHeight() - ny, waitForAdjustmenty), 
                            nx, ny, 
                            Math.min(im[0].getWidth() - nx, waitForAdjustmentx),
                            Math.min(im[0].getHeight() - ny, waitForAdjustmenty));
                } else {
                    im[0].drawPart(surface, x + nx, y + ny, waitForAdjustmentx, waitForAdjustmenty, 
                            (int) (nx / bgScaleRatio), 
                            (int) (ny / bgScaleRatio), 
                            (int) (waitForAdjustmentx / bgScaleRatio), 
                            (int) (waitForAdjustmenty / bgScaleRatio));
                }
            }
            if (AlphaComposite.Src.equals(surface.getComposite())) {
                surface.setComposite(AlphaComposite.SrcOver);
            }
        }
        surface.translate(x, y);
        // This region is in menu-local coordinates, matching the translated surface and the
        // children's x and y.
        Rectangle m = new Rectangle(nx, ny, lx, ly);
        Rectangle rect = null;
        for (int i = 0; i < children.size(); i++) {
            MenuObject mo = (MenuObject) children.get(i);
            if (!(mo instanceof Menu) || !((Menu) mo).isSuppressed()) {
            	Dimension dc = mo.getSize();
                // A child without a size cannot be intersected, so it is drawn whole.
                if (dc == null) {
                    mo.draw(surface);
                } else {
                	rect = new Rectangle(mo.x, mo.y, dc.width, dc.height);
                    rect = rect.intersection(m);
                    if (!rect.isEmpty()) {
                        // Nested menus receive the overlap relative to their own origin. Other
                        // children are drawn with the clip set to the overlap.
                        if (mo instanceof Menu) {
                            ((Menu) mo).drawAt(surface, rect.x - mo.x,
                                    rect.y - mo.y, rect.width,
                                    rect.height);
                        } else {
                            Shape markedDirty = surface.getClip();
                            surface.setClip(rect);
                            mo.draw(surface);
                            surface.setClip(markedDirty);
                        }
                    }
                }
            }
        }
        // Remove the x,y translate
        surface.translate(-x, -y);
    }

    /**
     * Propogates focus up through all parents to the root Menu.
     * 
     * @param selected
     *            Initially selected MenuButton
     * @param layerIndex
     *            the layer index
     * @return boolean
     */
    public boolean propagateFocus(MenuButton selected, int layerIndex) {
        // Every menu on the path up to the root records the button. The root always returns false,
        // and layerIndex is only passed along.
        this.focusedBtn = selected;
        if (getParent() != null) {
            return getParent().propagateFocus(selected, layerIndex);
        }
        return false;
    }

    /*
     * @see com.wb.bdj.menu.MenuObject#getSize() {@inheritDoc}
     */
    public Dimension getSize() {
        // The size is computed once and cached. Later changes to bgScaleRatio, the images or the
        // children do not update it. With an image, it is the image scaled by bgScaleRatio; for
        // example, 200x100 at 0.5 gives 100x50. Otherwise it is the box from this menu's origin to
        // the farthest child edge. Each child must return a non-null size here.
        if (size == null) {
            if (images != null && images.length > 0 && images[0] != null) {
                this.size = new Dimension(
                        (int) (images[0].getWidth() * bgScaleRatio),
                        (int) (images[0].getHeight() * bgScaleRatio));
            } else {
                if (children != null && children.size() > 0) {
                    this.size = new Dimension(0, 0);
                    for (int i = 0; i < children.size(); i++) {
                        MenuObject mo = (MenuObject) children.get(i);
                        this.size.height = Math.max(this.size.height,
                                mo.y + mo.getSize().height);
                        this.size.width = Math.max(
                            	this.size.width,
                                mo.x + mo.getSize().width);
                    }
                } else {
                    this.size = new Dimension(0, 0);
                }
            }
        }
        return this.size;
    }

    /**
     * getRect Returns a Rectangle representing the drawing boundaries of this
     * Menu.
     * 
     * @return Rectangle image boundaries
     */
    public Rectangle getRect() {
        Rectangle rc = new Rectangle(x, y, 0, 0);
        if (getSize() != null) {
        	rc.height = getSize().height;
        	rc.width = getSize().width;
        }
        return rc;
    }

    /**
     * setPopupArgs - initializes this menu and its child menus when the menu
     * is popped up.
     * 
     * @param args
     *            the args
     */
    public void setPopupArgs(Object[] args) {
        // Only a MenuCallback in the first slot is kept. Any other args clear the initiator. The
        // same args go to every nested menu.
        if (args != null && args.length > 0 && args[0] instanceof MenuCallback) {
            popupInitiator = (MenuCallback) args[0];
        } else {
            popupInitiator = null;
        }
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof Menu) {
                Menu menu = (Menu) children.get(i);
                menu.setPopupArgs(args);
            }
        }
    }

    /**
     * Reset for popup.
     * 
     * @param args
     *            the args
     * @return the menu callback
     */
    public MenuCallback resetForPopup(Object[] args) {
        // Nested menus apply their own keepLastFocusedButton flag. The returned initiator is the
        // one stored by setPopupArgs; this method does not set it.
        if (!keepLastFocusedButton) {
            focusedBtn = null;
        }
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof Menu) {
                Menu menu = (Menu) children.get(i);
                menu.resetForPopup(args);
            }
        }
        return popupInitiator;
    }

    /**
     * Checks if is visible.
     * 
     * @return true, if is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the visible.
     * 
     * @param visible
     *            the new visible
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        for (int i = 0; i < children.size(); i++) {
            Object thisChild = children.get(i);
            // Suppressed child menus keep their own visibility. Animated buttons are started or
            // stopped only when benchmarkTier is 1.
            if (thisChild instanceof Menu
                    && !((Menu) thisChild).isSuppressed()) {
                ((Menu) thisChild).setVisible(visible);
            } else if (thisChild instanceof AnimatedMenuButton
                    && ApplicationController.benchmarkTier == 1) {
                ((AnimatedMenuButton) thisChild).setAnimation(visible);
            }
        }
    }

    /**
     * Checks if is suppressed.
     * 
     * @return true, if is suppressed
     */
    boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Sets the focused button and passes it on to the parent.
     * 
     * @param selectedButton
     *            MenuButton
     */
    public void setFocusedButton(MenuButton selectedButton) {
        // Locking propagates to all ancestors, so locking any menu freezes focus updates from it
        // and from every menu above it. Unlocking any menu also unlocks all its ancestors.
        if (focusLocked) {
            return;
        }
        this.focusedBtn = selectedButton;
        if (parent != null) {
            parent.setFocusedButton(selectedButton);
        }
    }

    /**
     * Sets the focus locked.
     * 
     * @param locked
     *            the new focus locked
     */
    public void setFocusLocked(boolean locked) {
        this.focusLocked = locked;
        if (parent != null) {
            parent.setFocusLocked(locked);
        }
    }

    /**
     * Gets the children.
     * 
     * @return the children
     */
    public ArrayList getChildren() {
        return children;
    }

    /**
     * Sets the animating.
     * 
     * @param on
     *            the new animating
     */
    /* Animation Methods */
    void setAnimating(boolean on) {
        this.animating = on;
    }

    /**
     * Checks if is animating.
     * 
     * @return true, if is animating
     */
    public boolean isAnimating() {
        return this.animating;
    }

    /**
     * Gets the floating duration.
     * 
     * @return the floating duration
     */
    public long getFloatingDuration() {
        return this.floatingDuration;
    }

    /**
     * Animate show.
     * 
     * @param visible
     *            the visible
     */
    public void animateShow(boolean visible) {
        // A slidingDir of -1 shows or hides at once, with zero duration. Otherwise hiding slides
        // the opposite way over 800; for example, direction 1 hides toward 3.
        if (slidingDir == -1) {
            MenuAnimator.slideMenu(this, slidingDir, 0, visible);
        } else {
            MenuAnimator.slideMenu(this,
                            (visible ? slidingDir : (slidingDir + 2) % 4), 800, visible);
        }
        if (ApplicationController.resourceMap.getEnabled()) {
            // Sound 0 plays on show and sound 1 on hide. Both need at least two sound ids and
            // enabled resources.
            if (getSoundsIDs().length > 1) {
                if (visible && getSoundsIDs()[0] != null) {
                    SoundFactory.playSound(getSoundsIDs()[0]);
                } else if (!visible && getSoundsIDs()[1] != null) {
                    SoundFactory.playSound(getSoundsIDs()[1]);
                }
            }
        }
    }

    /**
     * Sets the trigger button.
     * 
     * @param triggerButton
     *            the new trigger button
     */
    // trigger button functions
    public void setTriggerButton(MenuButton triggerButton) {
        this.triggerButton = triggerButton;
    }

    /**
     * Gets the trigger button.
     * 
     * @return the trigger button
     */
    public MenuButton getTriggerButton() {
        MenuButton temp = null;
        // With no explicit trigger button, the last activated button is used. A sticky menu
        // reports no trigger once that button's outermost menu is hidden.
        if (triggerButton == null) {
            temp = activatedButton;
        } else {
            temp = triggerButton;
        }
        if (isSticky() && temp != null) {
            if (!temp.getOutermostParent().isVisible()) {
                temp = null;
            }
        }
        return temp;
    }

    /**
     * Sets the sliding dir.
     * 
     * @param slidingDir
     *            the new sliding dir
     */
    void setSlidingDir(int slidingDir) {
        this.slidingDir = slidingDir;
    }

    /**
     * Gets the sliding dir.
     * 
     * @return the sliding dir
     */
    int getSlidingDir() {
        return this.slidingDir;
    }

    /**
     * Sets the draw position.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     */
    public void setDrawPosition(int x, int y) {
    	this.x = x;
    	this.y = y;
    }

    /**
     * Checks if is sticky.
     * 
     * @return true, if is sticky
     */
    public boolean isSticky() {
        return sticky;
    }

    /**
     * this function will search all the menu children form the menu that call
     * it, and find the children that are the specified class instance.
     * 
     * @param clazzType
     *            -- the target class type
     * 
     * @return the matching children, Null if this menu has no children
     */
    public ArrayList findChildrenOfType(Class clazzType) {
        // The search is depth first, with each match listed before its own descendants. A menu
        // with no children returns null. A menu whose children do not match returns an empty list.
        if (children != null && children.size() > 0) {
            ArrayList targetChildren = new ArrayList();
            MenuObject mo;
            for (int x = 0; x < children.size(); x++) {
                mo = (MenuObject) children.get(x);
                if (clazzType.isAssignableFrom(mo.getClass())) {
                    targetChildren.add(mo);
                }
                if (mo instanceof Menu) {
                    ArrayList temp = ((Menu) mo)
                            .findChildrenOfType(clazzType);
                    if (temp != null && temp.size() > 0) {
                        targetChildren.addAll(temp);
                    }
                }
            }
            return targetChildren;
        }
        return null;
    }

    /**
     * Check if this menu's targetState matches the given state.
     * 
     * @param state
     *            BDJState
     * @return boolean True if they match or either is null, false otherwise
     */
    public boolean matchesState(BDJState state) {
        // States are compared by identity. A null on either side counts as a match.
        if (targetState == null || state == null) {
            return true;
        } else {
            return (state == targetState);
        }
    }

    /**
     * Gets the target state.
     * 
     * @return the target state
     */
    public BDJState getTargetState() {
        return targetState;
    }
}
