package com.wb.bdj.imagecache;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.BitmapFontRegistry;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.Menu;
import com.wb.bdj.menu.MenuImageRegion;
import com.wb.bdj.menu.MenuObject;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.util.DelimitedScanner;
import com.wb.bdj.util.FileUtil;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
* Loads all graphical (composite) assets for the application XLET in
* a separate thread or when the first call to {@link ImageCache#getInstance} is
* invoked. Composite assets are listed in the image list file as a comma separated
* list of text label, filename, X and Y source offset with X value and Y
* value of the extent of the image region to copy.
*/
public class ImageCache
{
	/**
	 * Member data declarations
	 */
	private static ImageCache instance;

	/** Repository of images (raster images). */
	final HashMap images = new HashMap();

	/** Repository of image region labels. */
	final HashMap regions = new HashMap();

	private static long imageCount = 0;
	private static long bytesOccupied = 0;

	private static Thread loaderThread = null;

	/**
	 * Starts the loading process in a separate thread. Call this at
	 * XLET startup so the resources are available when {@link ImageCache#getInstance()}
	 * is called the first time.
	 */
	public static void startLoading()
	{
		// Only the first call creates and starts a loader; later calls do nothing until unloadAll
		// sets loaderThread back to null.
		if(loaderThread == null)
		{
			loaderThread = new Thread(new Runnable()
			{
				public void run()
				{
					// The instance is published only after the whole image list has been read, so
					// getInstance waiting on this thread sees either a loaded cache or none.
					setInstance(new ImageCache());
					BitmapFontRegistry.loadAll();
					Log.logInfo(this, "" + getImageCount() + " composite images loaded - occupied " + getBytesOccupied() + " bytes");
				}
			});
			
			loaderThread.start();
		}
	}

	/**
	 * Allocates new instance on first call. If first instance has not required
	 * time for allocation before call is required, calling thread blocks and
	 * waits for completion.
	 * 
	 * @return the one and only instance of {@link ImageCache}. 
	 */
	public static ImageCache getInstance()
	{
		// If startLoading was never called, loading starts here so there is always a thread to
		// wait on.
		if(loaderThread == null)
			startLoading();

		// Blocks the caller until loading ends. An interrupted join is ignored, so the returned
		// instance can still be null.
		if(loaderThread.isAlive())
		{
			try	{ loaderThread.join(); } catch(Exception ignore) { }
		}

		return instance;
	}

	public ImageCache()
	{
		InputStream is = null;

		try
		{	
			// If the file under the menu path is missing, the copy under the jar path is read
			// instead. Any other failure is logged and leaves the maps empty, but the instance is
			// still created.
			try
			{
				is = FileUtil.openInputStream(DiscEnvironment.menuPath + File.separator + ApplicationController.appConfig.image_filename);
			}
			catch(FileNotFoundException e)
			{
				Log.logError(this, DiscEnvironment.menuPath + " does not exist, default to English");
				is = FileUtil.openInputStream(DiscEnvironment.jarPath + File.separator + "04518" + File.separator + ApplicationController.appConfig.image_filename);
			}

			loadRegions(ApplicationController.scene, is, new ImageLoader()
			{
				public Image loadImage(String filename)
				{
					// Image file names always resolve against the menu path, even when the list
					// itself came from the jar path.
					File file = new File(DiscEnvironment.menuPath, filename);
					String colorSpaceName = BluRayRegisters.selectColorSpaceName(file.toString());
					return Toolkit.getDefaultToolkit().createImage(colorSpaceName);
				}
			});
		}
		catch(Exception ex)
		{
			Log.logException(this, ex);
		}
	}

	/**
	 * Each line is "name, filename, sx, sy, ex, ey". Lines with fewer than six fields are skipped
	 * without a message. A bad number logs and skips only that line. A repeated name replaces the
	 * earlier region.
	 */
	protected void loadRegions(Component component, InputStream is, ImageLoader ils) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String text;
		DelimitedScanner ds;
		MediaTracker trk = new MediaTracker(component);

		while((text = r.readLine()) != null)
		{
			ds = new DelimitedScanner(text, ",");

			try
			{
				if(ds.hasNext())
				{
					String name = ds.next().trim();

					if(ds.hasNext())
					{
						String filename = ds.next().trim();

						if(ds.hasNext())
						{
							int sx = Integer.parseInt(ds.next());
	
							if(ds.hasNext())
							{
								int sy = Integer.parseInt(ds.next());
								
								if(ds.hasNext())
								{
									int ex = Integer.parseInt(ds.next());

									if(ds.hasNext())
									{
										int ey = Integer.parseInt(ds.next());

										// Each file is loaded once and shared by every region cut
										// from it.
										Image img = (Image) images.get(filename);

										if(img == null)
										{
											img = ils.loadImage(filename);
											
											images.put(filename, img);

											trk.addImage(img, img.hashCode());
											
											// The wait lets trackLoaded read real dimensions. If
											// it is interrupted, the image stays cached but is not
											// counted.
											try	{ trk.waitForID(img.hashCode()); trackLoaded(img); } catch(InterruptedException ignore) { }
											
											trk.removeImage(img, img.hashCode());
										}
										
										ImageRegion region = new ImageRegion(img, sx, sy, ex, ey);
										regions.put(name, region);
									}
								}
							}
						}
					}
				}
			}
			catch(Exception ex)
			{
				Log.logException(this, ex);
			}
		}

		r.close();
	}

	public static boolean isLoaded()
	{
		return loaderThread != null && loaderThread.isAlive() == false && instance != null;
	}

	/**
	 * Queries for a named image region <i>if</i> region does not exist, will assume
	 * an image with this name exists in the resources directory
	 * and tries to cache it.
	 *
	 * @param name the name of the region or ImageFilename
	 * @return existing ImageRegion
	 * @throws ImageNotFoundException if the image cannot be found or loaded
	 */
	public ImageRegion getRegion(String name) throws ImageNotFoundException
	{
		// A null or empty name gives a zero-size region that draws nothing, instead of an
		// exception.
		if(name == null || "".equals(name))
			return new ImageRegion(null, 0, 0, 0, 0);

		ImageRegion ir = (ImageRegion) regions.get(name);

		if(ir == null)
		{

			File f = null; 

			// Unknown names are looked up as files under "resources". The whole image is cached as
			// a region under that name, so the next call finds it in the map.
			if(!FileUtil.isReadable("resources" + File.separator + name))
			{
				throw new ImageNotFoundException(name); 
			}
			else
			{
				f = new File("resources", name);
			}

			String colorSpaceName = BluRayRegisters.selectColorSpaceName(f.toString());
			Image img = Toolkit.getDefaultToolkit().createImage(colorSpaceName);

			if(img == null)
			{
				throw new ImageNotFoundException(name);
			}
			else
			{
				MediaTracker trk = new MediaTracker(ApplicationController.scene);
				trk.addImage(img, img.hashCode());

				try	
				{
					trk.waitForID(img.hashCode());

					// A width or height of -1 after the wait means no usable image was decoded.
					if(img.getHeight(null) == -1 || img.getWidth(null) == -1)
					{
						// Image has bad dimension sizes and shouldn't be used.
						trk.removeImage(img, img.hashCode());
						throw new ImageNotFoundException(name);
					}
					
					trackLoaded(img);
				} 
				catch(InterruptedException ignore)
				{
				}

				trk.removeImage(img, img.hashCode());
	
				ir = new ImageRegion(img, 0, 0, img.getWidth(null), img.getHeight(null));
				regions.put(name, ir);
			}
		}

		return ir;
	}

    /**
     * Queries for a named image region or a menu <i>if</i> region does not exist, will assume
     * an image with this name exists in the resources directory
     * and tries to cache it.
     *
     * @param name the name of the region or ImageFilename
     * @return existing ImageRegion or a region wrapping the menu
     * @throws ImageNotFoundException if neither an image nor a menu with this name exists
     */
    public ImageRegion getRegionOrMenu(String name) throws ImageNotFoundException
    {
        try
        {
            return getRegion(name);
        }
        catch (ImageNotFoundException imf)
        {
            MenuObject menuObject = BdjStateManager.getInstance().getCurrentState().getMenuNavigator().findMenuObject(name);

            // If a menu with this name exists, wrap it in a region and register it in the image cache.

            if (menuObject != null && menuObject instanceof Menu)
            {
                ImageRegion result = new MenuImageRegion((Menu)menuObject);
                // Registering the region lets later getRegion calls return it without looking up
                // the menu again.
                ImageCache.getInstance().putRegion(name, result);
                return result;
            }
            else
            {
                throw new ImageNotFoundException(name);
            }
        }
    }


	/**
	 * Releases all composite (raster) images loaded for the application. Best before
	 * terminating the application. After calling this method all attributes
	 * are nullified and the application will need to start from scratch.
	 */
	public static void unloadAll()
	{
		// The interrupt cuts short the loader's current MediaTracker wait. The join then waits for
		// the loader to end before the maps are cleared.
		if(loaderThread != null && loaderThread.isAlive() && loaderThread.isInterrupted() == false)
		{
			loaderThread.interrupt();

			try	{ loaderThread.join(); } catch(Exception ignore) { }
		}

		if(instance != null)
		{
			if(instance.images.size() > 0)
			{
				// The values are copied to an array first, and releaseImage lowers the counters
				// for each image.
				Object imgs[] = instance.images.values().toArray();

				for(int i = 0; i < imgs.length; i++)
					releaseImage((Image) imgs[i]);

				instance.images.clear();
			}

			if(instance.regions.size() > 0)
			{
				instance.regions.clear();
			}
		}
		
		// Resetting both lets a later startLoading or getInstance rebuild the cache from scratch.
		loaderThread = null;
		instance = null;
	}

	public static long getBytesOccupied()
	{
		return bytesOccupied;
	}
	
	public static long getImageCount()
	{
		return imageCount;
	}

	public static void trackLoaded(Image image)
	{
		imageCount++;
		bytesOccupied += estimateBytes(image);
	}

	public static void releaseImage(Image image)
	{
		imageCount--;
		bytesOccupied -= estimateBytes(image);
		image.flush();
	}

	private static int estimateBytes(Image image)
	{
		// Example: a 100x50 image counts as 100 * 50 * 4 = 20,000 bytes.
		return image.getWidth(null) * image.getHeight(null) * 4;	// Assumes 4 bytes per pixel
	}

    // Add a region directly to the cache

    public void putRegion(String label, ImageRegion region)
    {
        regions.put(label, region);
    }


    /**
     * Called by the loader thread once the new cache is complete.
     */
    static ImageCache setInstance(ImageCache instance)
    {
        ImageCache.instance = instance;
        return instance;
    }


}
