/*
 * Loads SVGs from a drawable resource or, failing that, from a file, and memoizes them in two
 * static LRU caches, one keyed by resource id and one by file path. Lazy cache creation, every
 * lookup and every load run under the class lock, so concurrent callers never load SVGs at the
 * same time.
 */
package com.evtaro.desktoppet.main;

import android.content.Context;
import android.util.LruCache;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SvgCache
{
    private static LruCache resourceCache;
    private static LruCache fileCache;

    public static SVG getSvg(Context context, int resId, String filePath) 
    {
        synchronized (SvgCache.class)
        {
            if(resourceCache == null)
            {
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                // Without a sizeOf override, LruCache counts each entry as one, so this value caps
                // the number of entries; a 256 MB heap gives 262144 / 24 = 10922.
                final int cacheSize = maxMemory / 24;             
                resourceCache = new ResourceLruCache(cacheSize);
                new StringBuilder("current cache size is ").append(resourceCache.size());
            }
            if(fileCache == null)
            {
                final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
                final int cacheSize = maxMemory / 24;             
                fileCache = new FileLruCache(cacheSize);
            }
            SVG s = (SVG) resourceCache.get(resId);
            // The resource cache is checked first; the file-path cache is only consulted when it
            // misses.
            if(s == null&&filePath!=null)
            {
            	s = (SVG) fileCache.get(filePath);
            }
            if (s == null) 
            {
				try 
				{
					try 
					{
						s = SVG.getFromResource(context.getResources(), resId);
					} catch (Exception e)
					{
						// the resource could not be loaded, fall back to the file
					}
					if(s!=null)
					{
					   	resourceCache.put(resId, s);
					}else if(filePath!=null)
					{
						s = SVG.getFromInputStream(new FileInputStream(filePath));
						fileCache.put(filePath,s);
					    new StringBuilder("svg==null is ").append(s==null);
					}
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (SVGParseException e) {
					e.printStackTrace();
				}
            }
            return s;
        }
    }
    
}
