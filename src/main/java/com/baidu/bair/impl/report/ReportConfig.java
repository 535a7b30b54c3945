/*
 * Holds the statistics report settings: per-command on/off switches, per-network-type integers,
 * their defaults and a loop period. They are parsed from the "bairstatisticsreport" entries kept
 * by LocalChangeManager. The constructor loads the current entries through applyEntry, then
 * registers a ReportConfigListener so later changes pass through the same parser. onConfigUpdated
 * writes or deletes cloud items in the local store, and SwitchChecker reads cmdSwitches and
 * defaultSwitch to decide whether a command id may be recorded.
 */
package com.baidu.bair.impl.report;

import com.baidu.bair.ext.svc.cloud.CloudControlResult.CloudItem;
import com.baidu.bair.impl.svc.localchange.ConfigListener;
import com.baidu.bair.impl.svc.localchange.LocalChangeManager;
import com.baidu.bair.impl.svc.localchange.LocalChangeListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ReportConfig implements ConfigListener
{
    /**
     * Applies to any cmdid without its own entry in cmdSwitches; it is set by a key whose last two
     * parts are "cmdid_default".
     */
    boolean defaultSwitch = true;
    int defaultNetType = 2;

    /**
     * 43,200,000 ms is twelve hours; a key ending in "period_loop" overrides it.
     */
    long loopPeriod = 43200000L;
    
    /**
     * Keys are Integer ids; cmdSwitches holds Boolean values and netTypeValues holds Integer
     * values.
     */
    Map cmdSwitches = new HashMap();
    Map netTypeValues = new HashMap();
    
    public ReportConfig()
    {
        loadConfig();
        LocalChangeListener callback = new ReportConfigListener(this);
          LocalChangeManager.getInstance().registerListener("bairstatisticsreport", callback);
    }
    
    @Override
    public final void onConfigUpdated(Map map)
    {
        if (null != map)
        {
            Iterator iter = map.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                CloudItem item = (CloudItem)map.get(key);
                // hash 0 or 1 stores the item value under its key, 2 deletes the key, and any
                // other code is ignored.
                switch (item.hash) {
                case 0:
                case 1:
                    LocalChangeManager.getInstance().putString(key, item.value);
                    break;
                case 2:
                    LocalChangeManager.getInstance().delete(key);
                    break;
                }
            }
        }
    }
    
    /**
     * A numeric suffix after "cmdid" or "nettype" is tried first, then the "cmdid_default",
     * "nettype_default" and "period_loop" suffixes; other keys are ignored. A non-numeric value
     * throws NumberFormatException, which is printed and leaves the previous setting in place.
     */
    final void applyEntry(String key, String value)
    {
        try{
            int id =  parseIntKey("cmdid", key);
            if (-1 != id) {
                this.cmdSwitches.put(id, isEnabledFlag(value));;
            }else {
                id =  parseIntKey("nettype", key);
                if (  -1 != id)
                {
                    this.netTypeValues.put(id, Integer.valueOf(value));
                } else {
                    if (matchesKey("cmdid", "default", key)) {
                        this.defaultSwitch = isEnabledFlag(value);
                    } else if  (matchesKey("nettype", "default", key))
                    {
                        this.defaultNetType = Integer.valueOf(value);
                    } else if(matchesKey("period", "loop", key)) {
                        this.loopPeriod = Long.valueOf(value);
                    }
                }
            }
        }              
        catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * True when the last two underscore-separated parts of src are type and left, e.g.
     * "x_period_loop" matches ("period", "loop"). "period_loop" alone fails because there is no
     * underscore before "period", so pos1 is -1.
     */
    private static boolean matchesKey(String type, String left, String src) {
        boolean matches = false;
        
        int pos2 = src.lastIndexOf("_");
        int pos1 = src.lastIndexOf("_", pos2 -1);
    
        String last = src.substring(pos2 + 1);
        String pre = src.substring(pos1+1, pos2);
        
        if ((-1!= pos1 && pos1 < pos2) && 
                pre.equals(type) && 
                (-1 != pos2) && (!last.equals(""))
                && last.equals(left)) {
            matches = true;
        }
        return matches;
    }
    
    /**
     * Returns the last part as a number when the part before it equals type: "r_cmdid_12" gives
     * 12, while "r_cmdid_default" gives -1 because not every character is a digit.
     */
    private static int parseIntKey(String type, String src) {    
        
        int pos2 = src.lastIndexOf("_");
        int pos1 = src.lastIndexOf("_", pos2 -1);
    
        String typeId = src.substring(pos2 + 1);
        String pre = src.substring(pos1+1, pos2); 
        
        boolean isNum = false;
        if ((-1!= pos1 && pos1 < pos2) && 
                pre.equals(type) && 
                (-1 != pos2) && (!typeId.equals(""))) {
           
           for(int i = 0; i < typeId.length(); i++) {
                   if(!Character.isDigit(typeId.charAt(i) ) ) {
                       isNum = false;
                       break;
                   }
                   isNum = true;
           }
        }
        
            
        if ( isNum ) {
            return Integer.valueOf(typeId);
        } else {
            return -1;
        }
        
    }
    
    
    /**
     * Only the exact string "0" disables; null, "false" or any other value enables.
     */
    private static boolean isEnabledFlag(String src) {
        return !"0".equals(src);
    }
    
    private void loadConfig() {
        Map reportmap =  LocalChangeManager.getInstance().cache.getAll("bairstatisticsreport");
        Set reportKey = reportmap.keySet();
        for (Iterator iterator = reportKey.iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            String value  = (String)reportmap.get(key);
            applyEntry(key, value);
        }
    }
}
