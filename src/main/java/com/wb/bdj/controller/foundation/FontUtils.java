/*
 * Creates fonts for a target line height in pixels and caches them by family, style and height.
 * getFont first checks the cache under the requested height. On a miss, searchFontInRange loads
 * point sizes through loadFontInfo, starting at that value, and measures each font against the
 * scene graphics. It steps the point size down or up until it reaches the tallest font that does
 * not exceed the target, caching the heights it passes on the way. loadFontInfo falls back to the
 * family's other styles and then to the scene's current font, linking cache slots so that
 * substitutes are shared.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.logging.Log;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import org.dvb.ui.FontFactory;
import org.havi.ui.HSceneFactory;

public class FontUtils
{
    /**
     * Used when getFont gets null, or loadFontInfo gets null or an empty name.
     */
    public static String defaultFamily = "Miramonte";

    public static String fallbackFontName = "MS Gothic";

    /**
     * Cache key of the style array that aliasToSystemFont hands to every unavailable family.
     */
    public static String systemFontName = "SYSTEM";

    /**
     * Used as a set, with key and value equal, of families FontFactory failed to create;
     * loadFontInfo skips FontFactory for them.
     */
    private static HashMap unavailableFonts = new HashMap();

    /**
     * Maps a family to four maps indexed by style, each mapping a height as a decimal string to a
     * Font. Styles, or families through systemFontName, can share one map, so a put through one
     * slot is seen by all of them.
     */
    private static final HashMap fontCache = new HashMap();

    /**
     * fontSize is treated as a target line height: it is the cache key and also the first point
     * size tried. A fontStyle outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static Font getFont(String fontName, int fontSize, int fontStyle)
    {
        String fontFamily = fontName;

        if (fontFamily == null)
        {
            fontFamily = defaultFamily;
        }

        HashMap[] fonts = null;

        if ((fontCache.size() > 0) && fontCache.containsKey(fontFamily))
        {
            fonts = (HashMap[]) fontCache.get(fontFamily);
        }
        else
        {
            // fillCache and the aliasing done during the search write into this same registered
            // array.
            fonts = new HashMap[4];

            fontCache.put(fontFamily, fonts);
        }

        if (fonts[fontStyle] == null)
        {
            fonts[fontStyle] = new HashMap();
        }

        HashMap fontSizes = fonts[fontStyle];
        FontUtils.FontInfo fInfo;

        // A hit may return a font of a different point size whose measured height fits this value.
        if ((fontSizes.size() > 0) && fontSizes.containsKey(Integer.toString(fontSize)))
        {
            return (Font) fontSizes.get(Integer.toString(fontSize));
        }

        // The search caches its results itself, so getFont does no put.
        fInfo = FontUtils.searchFont(fontFamily, fontSize, fontStyle, fontSize, 0);

        return fInfo.font;
    }

    /**
     * Runs searchFontInRange with no upper bound on the downward cache fill.
     */
    public static FontUtils.FontInfo searchFont(String fontName, int fontSize, int fontStyle, int initSize, int dir)
    {
        return searchFontInRange(fontName, fontSize, fontStyle, initSize, dir, -1);
    }

    /*
     * Looks for the font whose height matches fontSize. dir 0 searches in both
     * directions, 1 only upwards and 2 only downwards; found fonts are cached
     * for the sizes they cover.
     */
    public static FontUtils.FontInfo searchFontInRange(String fontName, int fontSize, int fontStyle, int initSize, int dir,
            int maxSize)
    {
        FontUtils.FontInfo info = null;

        // initSize is a point size, while info.height is the measured line height that gets
        // compared with fontSize.
        info = loadFontInfo(fontName, initSize, fontStyle);

        // Upward probes are not cached as they go; their fonts are cached only once the search
        // settles.
        if (dir != 1)
        {
            fillCache(fontName, info.font, info.height, fontStyle, dir, maxSize);
        }

        switch (dir)
        {
            case 0:
                // Example with target 20: 20pt measures 23, so 23 is cached and 19pt is tried with
                // maxSize 23. If that measures 22, 22 is cached. Then 18pt measuring 19 caches 19,
                // 20 and 21 and is returned.
                if (info.height > fontSize)
                {
                    return searchFontInRange(fontName, fontSize, fontStyle, initSize - 1, 2, info.height);
                }
                if (info.height < fontSize)
                {
                    // The point size keeps rising while the height stays below target; null means
                    // the next size overshoots.
                    FontUtils.FontInfo nextInfo1 = FontUtils.searchFontInRange(fontName, fontSize, fontStyle, initSize + 1, 1, maxSize);

                    if (nextInfo1 == null)
                    {
                        // The chosen font becomes the entry for the exact target height, so the
                        // next getFont for it hits the cache.
                        FontUtils.fillCache(fontName, info.font, fontSize, fontStyle, 0, maxSize);

                        FontUtils.fillCache(fontName, info.font, info.height, fontStyle, 2, maxSize);

                        return info;
                    }

                    // A taller fitting font came back, so this font keeps only the heights from
                    // its own up to the first one already cached.
                    FontUtils.fillCache(fontName, info.font, info.height, fontStyle, 2, maxSize);

                    return nextInfo1;
                }
            // From case 0 this is reached only when the height equals the target, which ends in
            // returning info.
            case 1:
                if (info.height > fontSize)
                {
                    // Overshooting tells the caller to keep its own smaller font.
                    return null;
                }
                if (info.height < fontSize)
                {
                    FontUtils.FontInfo nextInfo1 = FontUtils.searchFontInRange(fontName, fontSize, fontStyle, initSize + 1, 1, maxSize);

                    if (nextInfo1 == null)
                    {
                        FontUtils.fillCache(fontName, info.font, fontSize, fontStyle, 0, maxSize);

                        FontUtils.fillCache(fontName, info.font, info.height, fontStyle, 2, maxSize);

                        return info;
                    }

                    FontUtils.fillCache(fontName, info.font, info.height, fontStyle, 2, maxSize);

                    return nextInfo1;
                }
            // The downward search returns the first font not taller than the target, even when it
            // is shorter.
            case 2:
                if (info.height > fontSize)
                {
                    // Goes through searchFont, so deeper steps fill without the maxSize bound.
                    return FontUtils.searchFont(fontName, fontSize, fontStyle, initSize - 1, 2);
                }
                if (info.height < fontSize)
                {
                    return info;
                }
                break;
        }

        return info;
    }

    /**
     * Returns a null font and height 0 when every attempt fails. The scene graphics are disposed
     * before returning.
     */
    public static FontUtils.FontInfo loadFontInfo(String fontName, int fontSize, int fontStyle)
    {
        FontUtils.FontInfo info = new FontUtils.FontInfo();
        Component scene = ApplicationController.scene;

        if (scene == null)
        {
            scene = HSceneFactory.getInstance().getDefaultHScene();
        }

        Graphics2D g2d = (Graphics2D) scene.getGraphics();

        if (!FontUtils.unavailableFonts.containsKey(fontName))
        {
            if ((fontName == null) || "".equals(fontName))
            {
                fontName = defaultFamily;
            }

            try
            {
                FontFactory fontFactory = new FontFactory();

                try
                {
                    info.font = fontFactory.createFont(fontName, fontStyle, fontSize);
                }
                catch (Exception fontEx)
                {
                    // Tries the family's other styles in order 0 to 3.
                    for (int style = 0; style < 4; ++style)
                    {
                        if (style == fontStyle)
                        {
                            continue;
                        }

                        try
                        {
                            // The requested style's map is linked to the substitute's before the
                            // attempt, so later caching under either style shares entries; true
                            // only for a new link, which limits the debug message.
                            boolean aliased = aliasStyle(fontName, fontStyle, style);

                            info.font = fontFactory.createFont(fontName, style, fontSize);

                            if (aliased)
                            {
                                Log.logDebug("fontlog", new StringBuffer().append(fontName).append(" of style ").append(style)
                                        .append(" will be used").toString());
                            }

                            break;
                        }
                        catch (Exception ignorable)
                        {
                            ;
                        }
                    }
                }
            }
            catch (Exception fontEx)
            {
                Log.logException("fontlog", fontEx);
            }
        }

        if (info.font == null)
        {
            try
            {
                String defaultFontName = g2d.getFont().getName();

                // Marked before any fallback succeeds, so later calls skip FontFactory for this
                // family.
                FontUtils.unavailableFonts.put(fontName, fontName);
                try
                {
                    // True only the first time a family is linked to the shared system array, so
                    // the error is logged once per family.
                    boolean aliased = aliasToSystemFont(fontName);

                    if (aliased)
                    {
                        Log.logError("", new StringBuffer().append("NOTE: unavailable font ").append(fontName)
                                .append(". Using default font: ").append(defaultFontName).toString());
                    }

                    info.font = new Font(defaultFontName, fontStyle, fontSize);
                }
                catch (Exception fontEx)
                {
                    for (int style = 0; style < 4; ++style)
                    {
                        if (style == fontStyle)
                        {
                            continue;
                        }

                        try
                        {
                            boolean aliased = aliasStyle(defaultFontName, fontStyle, style);

                            info.font = new Font(defaultFontName, style, fontSize);

                            if (aliased)
                            {
                                Log.logDebug("fontlog", new StringBuffer().append(fontName).append(" of style ").append(style)
                                        .append(" will be used").toString());
                            }

                            break;
                        }
                        catch (Exception ignorable)
                        {
                            ;
                        }
                    }
                }
            }
            catch (Exception fontEx)
            {
                // A failure here, such as the scene graphics having no font, leaves info.font null
                // and height 0.
                ;
            }
        }

        if (info.font != null)
        {
            // getHeight is ascent plus descent plus leading, the value the search compares with
            // its target.
            FontMetrics metrics = g2d.getFontMetrics(info.font);

            info.height = metrics.getHeight();
        }

        g2d.dispose();

        return info;
    }

    /**
     * Writes through any shared map, so the entry is also visible under every style or family that
     * is linked to it.
     */
    public static void cacheFont(String fontFamily, int fontSize, int fontStyle, Font font)
    {
        HashMap[] fonts = null;

        if ((fontCache.size() > 0) && fontCache.containsKey(fontFamily))
        {
            fonts = (HashMap[]) fontCache.get(fontFamily);
        }
        else
        {
            fonts = new HashMap[4];

            fontCache.put(fontFamily, fonts);
        }

        if (fonts[fontStyle] == null)
        {
            fonts[fontStyle] = new HashMap();
        }

        fonts[fontStyle].put(Integer.toString(fontSize), font);
    }

    // Caches the font for fontSize and, when searching downwards, for the following sizes up to the next cached one.
    private static void fillCache(String fontFamily, Font font, int fontSize, int fontStyle, int direction, int maxSize)
    {
        int size = fontSize;

        while (!FontUtils.isCached(fontFamily, size, fontStyle))
        {
            FontUtils.cacheFont(fontFamily, size, fontStyle, font);

            ++size;

            // Heights up to maxSize inclusive are filled; with -1 the loop runs until it meets a
            // cached height.
            if ((maxSize != -1) && (size > maxSize))
            {
                return;
            }

            // Directions 0 and 1 cache only the starting height.
            if ((direction == 1) || (direction == 0))
            {
                return;
            }
        }
    }

    /**
     * Any exception, such as a missing family, an empty style slot or a style outside 0 to 3,
     * counts as not cached.
     */
    private static boolean isCached(String fontFamily, int fontSize, int fontStyle)
    {
        try
        {
            HashMap[] fonts = (HashMap[]) FontUtils.fontCache.get(fontFamily);

            if (fonts[fontStyle].get(Integer.toString(fontSize)) == null)
            {
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Drops fontStyle's own map and shares aliasStyle's, creating the array and map if needed;
     * false when the two already share one.
     */
    private static boolean aliasStyle(String fontFamily, int fontStyle, int aliasStyle)
    {
        HashMap[] fonts = (HashMap[]) fontCache.get(fontFamily);

        if (fonts == null)
        {
            fonts = new HashMap[4];

            fontCache.put(fontFamily, fonts);
        }

        if (fonts[aliasStyle] == null)
        {
            fonts[aliasStyle] = new HashMap();
        }

        if (fonts[aliasStyle] == fonts[fontStyle])
        {
            return false;
        }

        fonts[fontStyle] = fonts[aliasStyle];

        return true;
    }

    /**
     * Replaces the family's array with the shared one, so fonts cached earlier for the family are
     * no longer reached through it.
     */
    private static boolean aliasToSystemFont(String fontFamily)
    {
        HashMap[] fonts = (HashMap[]) fontCache.get(FontUtils.systemFontName);

        if (fonts == null)
        {
            fonts = new HashMap[4];

            fontCache.put(FontUtils.systemFontName, fonts);
        }

        if (fonts == fontCache.get(fontFamily))
        {
            return false;
        }

        fontCache.put(fontFamily, fonts);

        return true;
    }

    /**
     * The low two bits of align choose horizontal placement and bits 2 to 5 vertical placement;
     * other values leave that coordinate at 0.
     */
    public static void drawAligned(GraphicsSurface graphics, String s, Rectangle rect, int align)
    {
        int halign = align & 3;
        int valign = align & 60;
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(s);
        int stringHeight = fontMetrics.getHeight();
        Point p = new Point();

        if (halign == 1)
        {
            p.x = rect.x;
        }
        else if (halign == 2)
        {
            // rect x 100, width 200 and a string 80 wide give 160; a string wider than rect starts
            // left of it.
            p.x = rect.x + ((rect.width - stringWidth) >> 1);
        }
        else if (halign == 3)
        {
            p.x = (rect.x + rect.width) - stringWidth;
        }

        if (valign == 4)
        {
            p.y = rect.y + fontMetrics.getMaxAscent();
        }
        else if (valign == 8)
        {
            // rect y 50, height 40, line height 20 and max ascent 16 give 50 + 10 + 16 = 76.
            p.y = rect.y + ((rect.height - stringHeight) >> 1) + fontMetrics.getMaxAscent();
        }
        else if (valign == 12)
        {
            // Raises the baseline by the max descent so descenders stay inside rect.
            p.y = (rect.y + rect.height) - fontMetrics.getMaxDescent();
        }
        else if (valign == 16)
        {
            p.y = rect.y + fontMetrics.getMaxAscent();
        }
        else if (valign == 32)
        {
            // Centres only the ascent: y 50, height 40 and max ascent 16 give 50 + 28 = 78.
            p.y = rect.y + ((rect.height + fontMetrics.getMaxAscent()) >> 1);
        }
        else if (valign == 48)
        {
            // The baseline sits on the bottom edge, so descenders fall below rect.
            p.y = rect.y + rect.height;
        }

        graphics.drawString(s, p.x, p.y);
    }

    /**
     * Plain style of the scene's current font, with fontSize used as a point size rather than a
     * height; null if creation fails.
     */
    public static Font getDefaultFont(int fontSize)
    {
        Font result = null;
        Component scene = ApplicationController.scene;

        if (scene == null)
        {
            scene = HSceneFactory.getInstance().getDefaultHScene();
        }

        Graphics2D g2d = (Graphics2D) scene.getGraphics();

        try
        {
            result = new Font(g2d.getFont().getName(), 0, fontSize);
        }
        catch (Exception e)
        {
            Log.logException("fontlog", e);
        }

        g2d.dispose();
        return result;
    }

    /**
     * Holds font null and height 0 until a font is created and measured.
     */
    private static class FontInfo
    {
        Font font = null;

        int height = 0;

        private FontInfo()
        {

        }
    }
}
