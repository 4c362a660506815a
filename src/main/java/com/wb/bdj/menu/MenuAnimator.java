/*
 * Builds and schedules menu animations: sliding a menu in or out, fading floating and top menus,
 * scrolling a carousel and stepping a menu through a sequence of images, plus deferred one-off
 * repaints of buttons and menus. Each animation task owns a ScreenRenderer and a GraphicsSurface.
 * On each frame it changes a position, an alpha or the menu's normal-state image, repaints through
 * MenuRenderer, marks the surface's dirty rectangle and flushes the renderer. When
 * ApplicationController.benchmarkTier is 0, every requested frame count becomes 0. The fade
 * methods lazily create a shared Timer for caller-supplied cleanup tasks and clear the static
 * animating flag when a fade aborts.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.GraphicsSurface;
import com.wb.bdj.controller.foundation.MenuNavigator;
import com.wb.bdj.controller.foundation.ScreenRenderer;
import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.imagecache.ImageCache;
import com.wb.bdj.imagecache.ImageNotFoundException;
import com.wb.bdj.imagecache.ImageRegion;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.BluRayRegisters;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives menu animations such as fade, slide and image-sequence playback.
 */
public class MenuAnimator {

    /**
     * Converts milliseconds to frames in loadAnimation, for example 2000 ms times 24 divided by
     * 1000 gives 48 frames.
     */
    static final int    ANIMATION_FPS = 24;
    /**
     * Static flag read through getAnimating; the fade tasks set it to false whenever they abort.
     */
    private static boolean animating = false;
    /**
     * Created on first use by fadeFloatingMenu or fadeMenu and used only to schedule their cleanup
     * tasks; it stays null until one of them runs.
     */
    private static Timer timer = null;

    /**
     * Steps a visible menu through a list of image regions used as its normal-state image, using
     * the inherited frame and frameCount counters. lastFrame always shows the final region,
     * optionally with a companion menu drawn on top, and then rewinds the index.
     */
    private static class ImageSequenceTask extends LoopAnimationTask {
        int               frameIndex;
        int               frameInterval;
        final Menu        menu;
        final Menu        companion;
        final Image[]     images;
        final ImageRegion[] regions;
        private final GraphicsSurface surface;
        private final ScreenRenderer  renderer;

        public ImageSequenceTask(Menu[] menus, int steps, Image[] imgs, ImageRegion[] rgns) {
            super(new MenuObject[] { menus[0] }, steps);

            this.menu = menus[0];
            this.menu.setVisible(true);

            if (menus.length > 1) {
                this.companion = menus[1];
            } else {
                this.companion = null;
            }

            this.images = imgs;
            this.regions = rgns;
            this.renderer = new ScreenRenderer();
            this.surface = new GraphicsSurface(this.renderer);
            this.frameIndex = 0;
            // Spreads the regions evenly over the frames. For example, 48 frames and 5 regions
            // give an interval of 12. A single region uses 1, and the max keeps the interval at
            // least 1 when there are more regions than frames.
            this.frameInterval = rgns.length == 1 ? 1 : Math.max(1, this.frameCount / (rgns.length - 1));
        }

        @Override
        void oneFrame() {
            // Acts only on frames that are multiples of the interval and never shows the last
            // region here. With interval 12 and 5 regions, regions 0 to 3 appear at frames 0, 12,
            // 24 and 36; region 4 is left for lastFrame.
            if (this.frame % this.frameInterval != 0 || this.frameIndex == this.regions.length - 1) {
                return;
            }

            this.menu.setNormalStateImage(this.regions[this.frameIndex]);
            this.menu.size = this.menu.getSize();

            MenuRenderer.repaintMenu(this.menu, this.surface);

            this.frameIndex++;

            this.renderer.markDirty(this.surface.getDirtyRect());
            this.renderer.flush();
        }

        @Override
        void lastFrame() {
            // The companion becomes a temporary child, with its position made relative to the
            // menu, so that it is painted together with the final image. With the menu at (100,50)
            // and the companion at (120,80), the child sits at (20,30). The steps after the
            // repaint restore (120,80) and remove it again.
            if (this.companion != null) {
                this.companion.x -= this.menu.x;
                this.companion.y -= this.menu.y;
                this.menu.children.add(this.companion);
            }

            this.frameIndex = this.regions.length - 1;
            this.menu.setNormalStateImage(this.regions[this.frameIndex]);
            this.menu.size = this.menu.getSize();

            MenuRenderer.repaintMenu(this.menu, this.surface);

            this.renderer.markDirty(this.surface.getDirtyRect());
            this.renderer.flush();

            if (this.companion != null) {
                this.companion.x += this.menu.x;
                this.companion.y += this.menu.y;
                this.menu.children.remove(this.companion);
            }

            // Rewinding lets a later oneFrame call start again from the first region.
            this.frameIndex = 0;
        }

        @Override
        void onStop() {
            if (this.menu != null) {
                this.menu.setVisible(false);
                MenuRenderer.paintMenu(this.menu, this.surface);
                this.surface.dispose();
                this.renderer.flush();
            }
        }
    }

    /**
     * Plays image regions once as a menu's normal-state image on the playback timer, so it holds
     * while the player is paused. Unlike ImageSequenceTask, it does not make the menu visible
     * itself.
     */
    private static class ImageFrameTask extends PlaybackAnimationTask {
        int               frameIndex;
        int               frameInterval;
        final Menu        menu;
        final Menu        companion;
        final ImageRegion[] frames;
        private final GraphicsSurface surface;
        private final ScreenRenderer  renderer;

        public ImageFrameTask(Menu[] menus, int steps, ImageRegion[] frames) {
            super(new MenuObject[] { menus[0] }, steps);

            this.menu = menus[0];

            if (menus.length > 1) {
                this.companion = menus[1];
            } else {
                this.companion = null;
            }

            this.frames = frames;
            this.renderer = new ScreenRenderer();
            this.surface = new GraphicsSurface(this.renderer);
            this.frameIndex = 0;
            // For example, 24 frames and 4 images give an interval of 8, so images 0, 1 and 2
            // appear at counters 0, 8 and 16, and image 3 appears in lastFrame.
            this.frameInterval = frames.length == 1 ? 1 : this.frameCount / (frames.length - 1);

            // With one image there is nothing to step through. Presetting the counter to
            // frameCount makes the first run's increment reach past frameCount, so that run goes
            // straight to lastFrame.
            if (frames.length == 1) {
                this.frameCounter = this.frameCount;
            }
        }

        @Override
        void oneFrame() {
            // frameCounter starts at -1 and is incremented before oneFrame runs, so the first call
            // sees 0 and shows frames[0].
            if (this.frameCounter % this.frameInterval != 0 || this.frameIndex == this.frames.length - 1) {
                return;
            }

            this.menu.setNormalStateImage(this.frames[this.frameIndex]);
            this.menu.size = this.menu.getSize();

            MenuRenderer.repaintMenu(this.menu, this.surface);

            this.frameIndex++;

            this.renderer.markDirty(this.surface.getDirtyRect());
            this.renderer.flush();
        }

        @Override
        void lastFrame() {
            if (this.companion != null) {
                this.companion.x -= this.menu.x;
                this.companion.y -= this.menu.y;
                this.menu.children.add(this.companion);
            }

            this.frameIndex = this.frames.length - 1;
            this.menu.setNormalStateImage(this.frames[this.frameIndex]);
            this.menu.size = this.menu.getSize();

            MenuRenderer.repaintMenu(this.menu, this.surface);

            // The surface is disposed here because PlaybackAnimationTask cancels the task right
            // after lastFrame, so this is the task's final paint.
            this.surface.dispose();
            this.renderer.flush();

            if (this.companion != null) {
                this.companion.x += this.menu.x;
                this.companion.y += this.menu.y;
                this.menu.children.remove(this.companion);
            }
        }
    }

    /**
     * Moves a menu one full width or height into or out of its original place over totalFrames
     * frames. Direction 0 moves right, 1 up, 2 left and 3 down, and onStart treats any other value
     * like 2. Sibling menus lying on the relevant side move along with it.
     */
    private static class SlideMenuTask extends AnimationTask {
        int offset;
        final int direction;
        final Menu menu;
        private final GraphicsSurface surface;
        private final ScreenRenderer renderer;
        private boolean showing;
        MenuObject[] members = null;

        SlideMenuTask(Menu m, int dir, int steps, boolean show) {
            super(new MenuObject[] { m }, steps);
            this.renderer = new ScreenRenderer();
            this.surface = new GraphicsSurface(this.renderer);
            this.direction = dir;
            this.showing = show;
            this.menu = m;
        }

        @Override
        void onStart() {
            // Collects the menu and the siblings that move with it, and widens the clip to the
            // union of their displaced bounds. When hiding, the direction used for siblings is
            // reversed: 1 becomes 3, so siblings with y at or below the menu's original y are
            // taken and their bounds are extended down by the menu's height.
            Dimension size = this.menu.getSize();
            ArrayList<MenuObject> collected = new ArrayList<MenuObject>();
            collected.add(this.menu);

            Rectangle bounds;

            if (this.menu.getParent() != null) {
                Menu parent = this.menu.getParent();
                Point parentPos = parent.getAbsolutePosition();
                // Bounds are absolute: the parent's absolute position plus each object's original
                // offset.
                bounds = new Rectangle(parentPos.x + this.menu.originalX, parentPos.y + this.menu.originalY, size.width, size.height);

                for (int i = 0; i < parent.children.size(); i++) {
                    MenuObject child = (MenuObject) parent.children.get(i);
                    if (!child.equals(this.menu)) {
                        Dimension childSize = child.getSize();
                        Rectangle childBounds = new Rectangle(parentPos.x + child.originalX, parentPos.y + child.originalY, childSize.width, childSize.height);
                        boolean moved = false;
                        int dir = this.direction;

                        if (!this.showing) {
                            dir = (dir + 2) % 4;
                        }

                        if (child.y <= this.menu.originalY && dir == 1) {
                            childBounds.y -= size.height;
                            moved = true;
                        }

                        if (child.y >= this.menu.originalY && dir == 3) {
                            childBounds.y += size.height;
                            moved = true;
                        }

                        if (child.x <= this.menu.originalX && dir == 2) {
                            childBounds.x -= size.width;
                            moved = true;
                        }

                        if (child.x >= this.menu.originalX && dir == 0) {
                            childBounds.x += size.width;
                            moved = true;
                        }

                        if (moved) {
                            collected.add(child);
                            bounds = bounds.union(childBounds);
                        }
                    }
                }
            } else {
                // Without a parent, the original position is used directly as the absolute
                // position.
                bounds = new Rectangle(this.menu.originalX, this.menu.originalY, size.width, size.height);
            }

            this.members = (MenuObject[]) collected.toArray(new MenuObject[collected.size()]);
            this.surface.setClip(bounds);

            // Per-frame step is the full size divided by totalFrames, truncated. For example,
            // height 120 over 12 frames going up gives -10.
            if (this.direction == 1) {
                this.offset = -size.height / this.totalFrames;
            } else if (this.direction == 3) {
                this.offset = size.height / this.totalFrames;
            } else if (this.direction == 0) {
                this.offset = size.width / this.totalFrames;
            } else {
                this.offset = -size.width / this.totalFrames;
            }

            // When showing, the menu starts one full size away on the far side, so that
            // totalFrames steps bring it back. For direction 3 with height 120, it starts at
            // originalY - 120 and moves +10 per frame for 12 frames.
            if (this.showing) {
                if (this.direction == 1) {
                    this.menu.x = this.menu.originalX;
                    this.menu.y = this.menu.originalY + size.height;
                } else if (this.direction == 3) {
                    this.menu.x = this.menu.originalX;
                    this.menu.y = this.menu.originalY - size.height;
                } else if (this.direction == 0) {
                    this.menu.x = this.menu.originalX - size.width;
                    this.menu.y = this.menu.originalY;
                } else {
                    this.menu.x = this.menu.originalX + size.width;
                    this.menu.y = this.menu.originalY;
                }
            }

            // A hiding menu stays visible until onFinish so that it can be seen sliding out.
            this.menu.setAnimating(true);
            if (this.showing) {
                this.menu.setVisible(this.showing);
            }
        }

        @Override
        void onFrame() {
            // The position before this frame's move is kept so that the strip a hiding menu
            // uncovers can be repainted.
            int oldX = this.menu.x;
            int oldY = this.menu.y;

            // Directions 0 and 2 shift every member's x, 1 and 3 shift y; any other value moves
            // nothing.
            if (this.direction != 1 && this.direction != 3) {
                if (this.direction == 0 || this.direction == 2) {
                    for (int i = 0; i < this.members.length; i++) {
                        this.members[i].x += this.offset;
                    }
                }
            } else {
                for (int i = 0; i < this.members.length; i++) {
                    this.members[i].y += this.offset;
                }
            }

            // Only when a lone menu is hiding is the uncovered strip repainted from what lies
            // beneath, sized from the clip. For direction 0 with offset 10, this is the 10-pixel
            // column at the old x; for directions 1 and 2, it is the strip just past the menu's
            // new far edge.
            if (!this.showing && this.members.length == 1) {
                Rectangle rect = this.surface.getClipBounds();

                if (this.direction == 3) {
                    MenuRenderer.repaintRegion(oldX, oldY, rect.width, this.offset, this.surface);
                } else if (this.direction == 2) {
                    MenuRenderer.repaintRegion(this.menu.x + rect.width, this.menu.y, Math.abs(this.offset), rect.height, this.surface);
                } else if (this.direction == 1) {
                    MenuRenderer.repaintRegion(this.menu.x, this.menu.y + rect.height, rect.width, Math.abs(this.offset), this.surface);
                } else if (this.direction == 0) {
                    MenuRenderer.repaintRegion(oldX, oldY, this.offset, rect.height, this.surface);
                }
            }

            // Src makes the painted pixels replace the destination instead of blending with the
            // previous frame.
            this.surface.setComposite(AlphaComposite.Src);

            // When siblings move too, the whole outermost menu tree is repainted so that all of
            // them appear at their new places.
            if (this.members.length > 1) {
                MenuRenderer.paintMenu(this.menu.getOutermostParent(), this.surface);
            } else if (this.members.length == 1) {
                MenuRenderer.paintMenu(this.menu, this.surface);
            }

            this.renderer.markDirty(this.surface.getDirtyRect());
            this.renderer.flush();
        }

        @Override
        void onFinish() {
            Rectangle rect = this.surface.getClipBounds();
            rect.height++;
            this.surface.setClip(rect);

            // Snapping to the original position absorbs the truncated remainder. For example,
            // height 125 over 12 frames moves 120, and the snap covers the last 5. The other
            // members get one more offset step.
            if (this.showing) {
                this.menu.x = this.menu.originalX;
                this.menu.y = this.menu.originalY;

                for (int i = 0; i < this.members.length; i++) {
                    if (!this.members[i].equals(this.menu)) {
                        if (this.direction == 1 || this.direction == 3) {
                            this.members[i].y += this.offset;
                        } else if (this.direction == 0 || this.direction == 2) {
                            this.members[i].x += this.offset;
                        }
                    }
                }

                if (this.members.length > 1) {
                    MenuRenderer.paintMenu(this.menu.getOutermostParent(), this.surface);
                } else if (this.members.length == 1) {
                    MenuRenderer.paintMenu(this.menu, this.surface);
                }
            } else {
                // When hiding, the menu is made invisible and the siblings that moved go back to
                // their original positions before the final paint.
                this.menu.setVisible(this.showing);

                for (int i = 0; i < this.members.length; i++) {
                    if (!this.members[i].equals(this.menu)) {
                        this.members[i].x = this.members[i].originalX;
                        this.members[i].y = this.members[i].originalY;
                    }
                }

                if (this.members.length > 1) {
                    MenuRenderer.paintMenu(this.menu.getOutermostParent(), this.surface);
                } else if (this.members.length == 1) {
                    MenuRenderer.paintMenu(this.menu, this.surface);
                }
            }

            this.surface.dispose();
            this.menu.setAnimating(false);
            this.renderer.flush();

            if (!this.showing) {
                // After a slide-out, the current state's navigator refreshes its floating state.
                BdjStateManager.getInstance().getCurrentState().getMenuNavigator().refreshFloatingState();
            }
        }

        @Override
        protected boolean overlaps(AnimationTask task) {
            // Two slide tasks on the same menu never count as overlapping here; every other
            // pairing is decided by AnimationTask.overlaps.
            if (task.getClass().equals(this.getClass()) && ((SlideMenuTask) task).menu == this.menu) {
                return false;
            }
            return super.overlaps(task);
        }
    }

    public static boolean getAnimating() {
        return animating;
    }

    public static void setAnimating(boolean flag) {
        animating = flag;
    }

    /**
     * steps is used directly as the frame count, forced to 0 when benchmarkTier is 0.
     */
    static void slideMenu(Menu m, int direction, int steps, boolean show) {
        int frames = steps;

        if (ApplicationController.benchmarkTier == 0) {
            frames = 0;
        }

        AnimationTask.schedule(new SlideMenuTask(m, direction, frames, show));
    }

    /**
     * Scrolls a carousel so that the target button is laid out around index, using durationMs as
     * the frame count as it stands. Returns at once for a null menu.
     */
    static void animateCarousel(CarouselMenu menu, MenuButton target, int durationMs, int index) {
        if (menu == null) {
            return;
        }

        int frames = durationMs;

        if (ApplicationController.benchmarkTier == 0) {
            frames = 0;
        }

        AnimationTask.schedule(new AnimationTask(new MenuObject[] { menu }, frames) {
            private GraphicsSurface surface;
            private ScreenRenderer renderer;
            private CarouselMenu carousel;
            private int remaining;
            private int step;
            private Rectangle bounds;
            private final CarouselMenu carouselMenu;
            private final MenuButton  startButton;
            private final int         startIndex;

            {
                // Copies the method's parameters into fields for use by the callbacks.
                this.carouselMenu = menu;
                this.startButton = target;
                this.startIndex = index;
            }

            @Override
            void onStart() {
                if (this.carouselMenu instanceof CarouselMenu) {
                    this.carousel = this.carouselMenu;
                }

                this.renderer = new ScreenRenderer();
                this.surface = new GraphicsSurface(this.renderer);
                // layoutAround returns the distance to travel. The carousel is first scrolled by
                // that full distance, then each frame scrolls back by step.
                this.remaining = this.carousel.layoutAround(this.startButton, true, this.startIndex);
                this.carousel.scrollBy(this.remaining, true);
                // For example, a distance of 300 over 12 frames gives a step of 25, which reaches
                // 0 after 12 frames.
                this.step = this.remaining / this.totalFrames;

                Point pos = this.carousel.getAbsolutePosition();
                this.bounds = new Rectangle(pos.x, pos.y, this.carousel.getSize().width, this.carousel.getSize().height);
            }

            @Override
            void onFrame() {
                if (this.carousel == null) {
                    return;
                }

                this.carousel.scrollBy(-this.step, true);
                this.remaining -= this.step;

                // The whole carousel rectangle is repainted on every frame.
                MenuRenderer.repaintRegion(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, this.surface);
                this.renderer.markDirty(this.surface.getDirtyRect());
                this.renderer.flush();
            }

            @Override
            void onFinish() {
                if (this.carousel == null) {
                    return;
                }

                // Any remainder left by truncation is scrolled in one go. For example, a distance
                // of 310 with a step of 25 leaves 10 after 12 frames.
                if (this.remaining != 0) {
                    this.carousel.scrollBy(-this.remaining, true);
                }

                MenuRenderer.repaintRegion(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, this.surface);
                this.surface.dispose();
                this.renderer.flush();
            }
        });
    }

    /**
     * Fades a floating menu in or out over duration frames by redrawing it at a rising or falling
     * alpha. A non-null cleanup task is put on the shared timer, due 400 ms plus the menu's
     * floating duration later.
     */
    static void fadeFloatingMenu(FloatingMenu target, int duration, boolean show, TimerTask cleanup) {
        if (target == null) {
            return;
        }

        int frames = duration;

        if (ApplicationController.benchmarkTier == 0) {
            frames = 0;
        }

        if (timer == null) {
            timer = TimerRegistry.createTimer();
        }

        AnimationTask.schedule(new AnimationTask(new MenuObject[] { target }, frames) {
            private GraphicsSurface surface;
            private ScreenRenderer renderer;
            private FloatingMenu menu;
            private float step;
            private float alpha;
            private boolean showing;
            private boolean done;
            private final FloatingMenu targetMenu;
            private final TimerTask cleanupTask;
            private final boolean make_visible;

            {
                this.targetMenu = target;
                this.cleanupTask = cleanup;
                this.make_visible = show;
                // done starts true and is set to false when onStart aborts; onFrame and onFinish
                // then do nothing but clear the animating flag.
                this.alpha = 1.0f;
                this.done = true;
            }

            @Override
            void onStart() {
                if (this.targetMenu instanceof FloatingMenu) {
                    this.menu = this.targetMenu;
                }

                if (this.cleanupTask != null) {
                    try {
                        if (MenuAnimator.getTimer() != null) {
                            // java.util.Timer.schedule throws IllegalStateException if the timer
                            // or the task was already cancelled or the task was already scheduled.
                            // In that case the fade aborts. showing is still false at this point,
                            // so alpha is set to 0.
                            MenuAnimator.getTimer().schedule(this.cleanupTask, 400L + this.targetMenu.getFloatingDuration());
                        }
                    } catch (IllegalStateException e) {
                        this.alpha = this.showing ? 1.0f : 0.0f;
                        this.cancel();
                        MenuAnimator.setAnimating(false);
                        this.done = false;
                        return;
                    }
                }

                // If the menu already has the requested visibility, there is nothing to fade and
                // the task aborts in the same way.
                if (this.menu.isVisible() == this.make_visible) {
                    this.alpha = this.showing ? 1.0f : 0.0f;
                    this.cancel();
                    MenuAnimator.setAnimating(false);
                    this.done = false;
                } else {
                    this.renderer = new ScreenRenderer();
                    this.surface = new GraphicsSurface(this.renderer);
                    // For example, 12 frames give a step of about 0.083, taking alpha from 0 to 1
                    // or from 1 to 0 across the frames.
                    this.step = 1.0f / this.totalFrames;
                    this.showing = this.make_visible;

                    // Showing raises the navigator's floating counter here and makes the menu
                    // visible at alpha 0. Hiding starts at alpha 1, and onFinish lowers the
                    // counter, so the two calls stay paired.
                    if (this.showing) {
                        MenuNavigator nav = this.menu.getFactory().getOwner();
                        if (nav != null) {
                            nav.incrementFloatingCounter();
                        }
                        this.menu.setVisible(this.showing);
                        this.alpha = 0.0f;
                    } else {
                        this.alpha = 1.0f;
                    }
                }
            }

            @Override
            void onFrame() {
                if (this.menu == null || !this.done) {
                    MenuAnimator.setAnimating(false);
                    return;
                }

                Composite previous = this.surface.getComposite();
                // Clearing the menu's rectangle first stops each partly transparent draw from
                // building up on top of the previous frame's pixels.
                this.surface.setComposite(AlphaComposite.Clear);
                this.surface.fillRect(this.targetMenu.x, this.targetMenu.y, this.targetMenu.getSize().width, this.targetMenu.getSize().height);

                if (this.showing) {
                    this.alpha += this.step;
                } else {
                    this.alpha -= this.step;
                }

                AlphaComposite ac = AlphaComposite.getInstance(3, this.alpha);
                this.surface.setComposite(ac);
                this.targetMenu.draw(this.surface);
                // The previous composite is restored so that later painting on this surface is not
                // left at this frame's alpha.
                this.surface.setComposite(previous);

                this.renderer.markDirty(this.surface.getDirtyRect());
                this.renderer.flush();
            }

            @Override
            void onFinish() {
                if (this.menu == null || !this.done) {
                    return;
                }

                // A fading-out menu is made invisible before the final paint, which then shows it
                // in that state.
                if (!this.showing) {
                    this.targetMenu.setVisible(this.showing);
                }

                MenuRenderer.paintMenu(this.targetMenu, this.surface);
                this.surface.dispose();
                this.renderer.flush();

                if (!this.showing) {
                    MenuNavigator nav = this.targetMenu.getFactory().getOwner();
                    if (nav != null) {
                        nav.decrementFloatingCounter();
                    }
                }
            }
        });
    }

    /**
     * Same fade as fadeFloatingMenu, applied to any Menu. The final paint casts the target to
     * TopMenu, so a completed fade expects a TopMenu target.
     */
    static void fadeMenu(Menu target, int duration, boolean show, TimerTask cleanup) {
        if (target == null) {
            return;
        }

        int frames = duration;

        if (ApplicationController.benchmarkTier == 0) {
            frames = 0;
        }

        if (timer == null) {
            timer = TimerRegistry.createTimer();
        }

        AnimationTask.schedule(new AnimationTask(new MenuObject[] { target }, frames) {
            private GraphicsSurface surface;
            private ScreenRenderer renderer;
            private Menu menu;
            private float step;
            private float alpha;
            private boolean showing;
            private boolean done;
            private final Menu targetMenu;
            private final TimerTask cleanupTask;
            private final boolean make_visible;

            {
                this.targetMenu = target;
                this.cleanupTask = cleanup;
                this.make_visible = show;
                this.alpha = 1.0f;
                this.done = true;
            }

            @Override
            void onStart() {
                this.menu = this.targetMenu;

                if (this.cleanupTask != null) {
                    try {
                        if (MenuAnimator.getTimer() != null) {
                            MenuAnimator.getTimer().schedule(this.cleanupTask, 400L + this.targetMenu.getFloatingDuration());
                        }
                    } catch (IllegalStateException e) {
                        this.alpha = this.showing ? 1.0f : 0.0f;
                        this.cancel();
                        MenuAnimator.setAnimating(false);
                        this.done = false;
                        return;
                    }
                }

                if (this.menu.isVisible() == this.make_visible) {
                    this.alpha = this.showing ? 1.0f : 0.0f;
                    this.cancel();
                    MenuAnimator.setAnimating(false);
                    this.done = false;
                } else {
                    this.renderer = new ScreenRenderer();
                    this.surface = new GraphicsSurface(this.renderer);
                    this.step = 1.0f / this.totalFrames;
                    this.showing = this.make_visible;

                    if (this.showing) {
                        MenuNavigator nav = this.menu.getFactory().getOwner();
                        if (nav != null) {
                            nav.incrementFloatingCounter();
                        }
                        this.menu.setVisible(this.showing);
                        this.alpha = 0.0f;
                    } else {
                        this.alpha = 1.0f;
                    }
                }
            }

            @Override
            void onFrame() {
                if (this.menu == null || !this.done) {
                    MenuAnimator.setAnimating(false);
                    return;
                }

                Composite previous = this.surface.getComposite();
                this.surface.setComposite(AlphaComposite.Clear);
                this.surface.fillRect(this.targetMenu.x, this.targetMenu.y, this.targetMenu.getSize().width, this.targetMenu.getSize().height);

                if (this.showing) {
                    this.alpha += this.step;
                } else {
                    this.alpha -= this.step;
                }

                AlphaComposite ac = AlphaComposite.getInstance(3, this.alpha);
                this.surface.setComposite(ac);
                this.targetMenu.draw(this.surface);
                this.surface.setComposite(previous);

                this.renderer.markDirty(this.surface.getDirtyRect());
                this.renderer.flush();
            }

            @Override
            void onFinish() {
                if (this.menu == null || !this.done) {
                    return;
                }

                if (!this.showing) {
                    this.targetMenu.setVisible(this.showing);
                }

                // The cast requires targetMenu to be a TopMenu.
                MenuRenderer.paintMenu((TopMenu) this.targetMenu, this.surface);
                this.surface.dispose();
                this.renderer.flush();

                if (!this.showing) {
                    MenuNavigator nav = this.targetMenu.getFactory().getOwner();
                    if (nav != null) {
                        nav.decrementFloatingCounter();
                    }
                }
            }
        });
    }

    /**
     * Animates the carousel with a fixed value of 400 passed as durationMs.
     */
    public static void scheduleCarousel(CarouselMenu carousel, MenuButton target, int startIndex) {
        if (carousel == null) {
            return;
        }

        animateCarousel(carousel, target, 400, startIndex);
    }

    /**
     * Repaints one button's screen area later, through runLater. The repaint happens only if the
     * parent is visible, the parent's position is non-negative, and the button overlaps the
     * parent's area.
     */
    public static void refreshButton(final MenuButton target) {
        if (target == null) {
            return;
        }

        runLater(new Runnable() {
            private final MenuButton btn = target;

            public void run() {
                Menu parent = this.btn.getParent();
                Dimension parentSize = parent.getSize();
                Point parentPos = parent.getAbsolutePosition();
                Dimension size = this.btn.getSize();

                // A parent dimension of 0 counts as unbounded. With a parent width of 300, a
                // button at x 310 is skipped, while one at x -20 with width 50 still reaches x 30
                // and is repainted.
                if (parent.isVisible() &&
                    0 <= this.btn.x + this.btn.getSize().width &&
                    0 <= parent.x &&
                    (parentSize.width == 0 || this.btn.x < parentSize.width) &&
                    0 <= this.btn.y + this.btn.getSize().height &&
                    0 <= parent.y &&
                    (parentSize.height == 0 || this.btn.y < parentSize.height)) {

                    ScreenRenderer renderer = new ScreenRenderer();
                    GraphicsSurface surface = new GraphicsSurface(renderer);
                    surface.setComposite(AlphaComposite.Src);
                    MenuRenderer.repaintRegion(parentPos.x + this.btn.x, parentPos.y + this.btn.y, size.width, size.height, surface);
                    surface.dispose();
                    renderer.flush();
                }
            }
        });
    }

    /**
     * Like refreshButton, but the menu's own x and y must be non-negative, not just its far edges.
     */
    public static void refreshMenu(final Menu target) {
        if (target == null) {
            return;
        }

        runLater(new Runnable() {
            private final Menu menu = target;

            public void run() {
                Menu parent = menu.getParent();
                Dimension parentSize = parent.getSize();
                Point parentPos = parent.getAbsolutePosition();
                Dimension size = this.menu.getSize();

                if (parent.isVisible() &&
                    0 <= this.menu.x &&
                    0 <= parent.x &&
                    (parentSize.width == 0 || this.menu.x < parentSize.width) &&
                    0 <= this.menu.y &&
                    0 <= parent.y &&
                    (parentSize.height == 0 || this.menu.y < parentSize.height)) {

                    ScreenRenderer renderer = new ScreenRenderer();
                    GraphicsSurface surface = new GraphicsSurface(renderer);
                    surface.setComposite(AlphaComposite.Src);
                    MenuRenderer.repaintRegion(parentPos.x + this.menu.x, parentPos.y + this.menu.y, size.width, size.height, surface);
                    surface.dispose();
                    renderer.flush();
                }
            }
        });
    }

    /**
     * Repaints a whole top menu later, only if it is visible when the task runs.
     */
    public static void refreshTopMenu(final TopMenu target) {
        if (target == null) {
            return;
        }

        runLater(new Runnable() {
            private final TopMenu topMenu = target;

            public void run() {
                if (this.topMenu.isVisible()) {
                    ScreenRenderer renderer = new ScreenRenderer();
                    GraphicsSurface surface = new GraphicsSurface(renderer);
                    surface.setComposite(AlphaComposite.Src);
                    MenuRenderer.paintMenu(this.topMenu, surface);
                    surface.dispose();
                    renderer.flush();
                }
            }
        });
    }

    /**
     * Every deferred refresh goes through AnimationTask.runOrQueue.
     */
    public static void runLater(Runnable task) {
        AnimationTask.runOrQueue(task);
    }

    /**
     * Plays image ids as a menu's normal-state image on the playback timer, using durationMs as
     * the frame count. Returns the scheduled task, or null when there are no ids.
     */
    public static PlaybackAnimationTask animateImages(Menu[] menus, Component component, String[] imageIds, int durationMs) {
        if (imageIds == null || imageIds.length == 0) {
            return null;
        }

        ImageRegion[] regions = new ImageRegion[imageIds.length];

        for (int i = 0; i < imageIds.length; i++) {
            ImageRegion region = null;

            try {
                region = ImageCache.getInstance().getRegionOrMenu(imageIds[i]);
            } catch (ImageNotFoundException e) {
                // An unknown id becomes an empty 0x0 region and is logged, so the array keeps one
                // entry per id and frame timing is unchanged.
                region = new ImageRegion(null, 0, 0, 0, 0);
                Log.logError(MenuAnimator.class, "Animator.animate(): no such image id " + imageIds[i]);
            }

            regions[i] = region;
        }

        int frames = durationMs;

        if (ApplicationController.benchmarkTier == 0) {
            frames = 0;
        }

        ImageFrameTask task = new ImageFrameTask(menus, frames, regions);
        PlaybackAnimationTask.schedule(task);
        return task;
    }

    /**
     * Loads image files from basePath and loops them in a new top menu centred on the scene.
     * Returns the scheduled task, or null when there are no file names.
     */
    public static LoopAnimationTask loadAnimation(String basePath, String[] fileNames, int durationMs) {
        if (fileNames == null || fileNames.length == 0) {
            return null;
        }

        Image[] images = new Image[fileNames.length];
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        for (int i = 0; i < fileNames.length; i++) {
            // Each file name passes through BluRayRegisters.selectColorSpaceName before it is
            // joined to basePath.
            String adapted = BluRayRegisters.selectColorSpaceName(fileNames[i]);
            File file = new File(basePath, adapted);
            images[i] = toolkit.createImage(file.toString());
        }

        MediaTracker tracker = new MediaTracker(ApplicationController.scene);

        for (int i = 0; i < images.length; i++) {
            // Each image is registered under its hash code; waitForAll waits for every registered
            // image whatever its id.
            tracker.addImage(images[i], images[i].hashCode());
        }

        try {
            tracker.waitForAll();
        } catch (Exception e) {
            // Ignore
        }

        for (int i = 0; i < images.length; i++) {
            ImageCache.trackLoaded(images[i]);
        }

        ImageRegion[] regions = new ImageRegion[images.length];

        for (int i = 0; i < regions.length; i++) {
            regions[i] = new ImageRegion(images[i], 0, 0, images[i].getWidth(null), images[i].getHeight(null));
        }

        // For example, 2500 ms gives 60 frames, and anything under 42 ms gives 0.
        int totalFrames = durationMs * ANIMATION_FPS / 1000;

        if (ApplicationController.benchmarkTier == 0) {
            totalFrames = 0;
        }

        String menuName = "loopTask_" + basePath.hashCode() + fileNames.hashCode();
        TopMenu topMenu = new TopMenu(menuName, null, new Properties(), null);

        if (regions.length > 0) {
            // The shift applies to the whole difference, because >> binds more loosely than -. A
            // scene width of 1920 and an image width of 400 give 1520 >> 1 = 760.
            topMenu.originalX = ApplicationController.scene.getWidth() - regions[0].getWidth() >> 1;
            topMenu.originalY = ApplicationController.scene.getHeight() - regions[0].getHeight() >> 1;
            topMenu.x = topMenu.originalX;
            topMenu.y = topMenu.originalY;
        }

        topMenu.zIndex = 50;

        // The array has two entries with null second, so the task has no companion.
        ImageSequenceTask task = new ImageSequenceTask(new Menu[] { topMenu, null }, totalFrames, images, regions);
        LoopAnimationTask.schedule(task);
        return task;
    }

    /**
     * Returns null until fadeFloatingMenu or fadeMenu has run once.
     */
    static Timer getTimer() {
        return timer;
    }
}
