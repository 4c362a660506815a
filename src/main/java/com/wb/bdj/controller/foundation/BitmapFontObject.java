/*
 * Loads a bitmap font lazily from a text descriptor plus image files and exposes it as a
 * BitmapTextRenderer. load works out two paths from srcPath, the folder holding the font images
 * and the descriptor file, then builds the renderer with an ImageLoader that resolves each image
 * name inside that folder. getBitmapFont triggers load on first use, and dispose clears the
 * renderer.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.imagecache.ImageLoader;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.ConfigurableObject;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.text.BitmapTextRenderer;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.util.FileUtil;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;

public class BitmapFontObject extends ConfigurableObject 
{
    /**
     * Path of the properties file that declared this font; its folder is the base for relative
     * srcPath values.
     */
    public String propPath;
    public String srcPath;
    public boolean loadOnAppStart = false;
    
    boolean loaded = false;
    public String fullFontPath;
    public String txtFilePath;
    BitmapTextRenderer bitmapFont;
    
    public BitmapFontObject(String id, String propPath)
    {
        super(id);
        this.propPath = propPath;
    }
    
    /**
     * Runs at most once: loaded is set true at the end even when srcPath is empty or loading
     * failed, so a failure is not retried and getBitmapFont then returns null.
     */
    public void load()
    {
        if (srcPath != null && srcPath.length() > 0 && !loaded)
        {
            try 
            {
                if (srcPath.startsWith("VFS://"))
                {
                    int extPos = srcPath.lastIndexOf(File.separator);
                    
                    fullFontPath = DiscEnvironment.vfsPath + File.separator + (srcPath.substring(6,extPos));
                    txtFilePath  = DiscEnvironment.vfsPath + File.separator + (srcPath.substring(6));
                }
                else
                {
                    // A relative srcPath is resolved against propPath's folder; a propPath with no
                    // separator makes substring throw and lands in the fallback below, as does a
                    // VFS path with no separator after the prefix.
                    fullFontPath = this.propPath.substring(0, this.propPath.lastIndexOf(File.separator));
                    
                    txtFilePath = fullFontPath + File.separator + srcPath;
                }
            }
            catch (Exception ex)
            {
                // Fall back to the default font folder
                fullFontPath = DiscEnvironment.jarPath + File.separator + "15631";
                txtFilePath  = DiscEnvironment.jarPath + File.separator + "15631" + File.separator + srcPath;
            }
            
            ImageLoader imageLoader = new ImageLoader()
            {
                // Reads fullFontPath when each image is requested, not when the loader is made;
                // names pass through BluRayRegisters.selectColorSpaceName first.
                public Image loadImage(final String filename) 
                {
                    File file = new File(fullFontPath, BluRayRegisters.selectColorSpaceName(filename));
                    return Toolkit.getDefaultToolkit().createImage(file.toString());
                }
            };        
            
            try 
            {
                // Load the raw font info
                InputStream in = FileUtil.openInputStream(txtFilePath);
                
                // Parse the data and create our font
                this.bitmapFont = new BitmapTextRenderer(id, ApplicationController.scene, in, imageLoader);
            } 
            catch (Exception ex) 
            {
                // Errors while opening or parsing the descriptor leave bitmapFont null.
                Log .logDebug(this, "ERROR in BitmapFontObject.loadImageToBuffer: "  + ex.toString());
                Log .logException(this, ex);
            }
        }
        
        this.loaded = true;
    }
    
    public BitmapTextRenderer getBitmapFont()
    {
        if (!loaded) load();  
        
        return bitmapFont;
    }
    
    public boolean isLoaded()
    {
        return loaded;
    }
    
    /**
     * Clears the renderer but leaves loaded true and keeps the reference, so getBitmapFont
     * afterwards returns the cleared renderer rather than reloading.
     */
    public void dispose()
    {
        if (bitmapFont != null)
        {
            bitmapFont.clear();
        }
    }
    
    public String toString()
    {
        return "BitmapFontObject[id=" + id + ",srcPath=" + srcPath +
            ",loadOnAppStart=" + loadOnAppStart + ",fullFontPath=" + fullFontPath +
            ",bFont=" + bitmapFont + "]";
    }
    
    public void setAttribute(String eventName, String key, MenuManager contentManager) 
    {
        super.setAttribute(eventName, key, contentManager);
    }

}
