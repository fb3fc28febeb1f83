/*
 * Loads system_config.properties from the classpath once, when the class is first used, and serves
 * values by environment-prefixed key. Every entry, including env itself, goes into one static map.
 */
package com.garlalin.crm.util;

import com.garlalin.util.Beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertyManager {

    private static String ENV = null;

    private static Map<String,String> EAS_URL_MAP = new HashMap<String, String>();
    static{

        initUrl("system_config.properties");
    }

    private static void  initUrl(String properties){
        InputStream is = PropertyManager.class.getClassLoader().getResourceAsStream(properties);
        // A missing file leaves the map empty and ENV null, so every lookup returns null.
        if (is == null) {
            return;
        }
        Properties p = new Properties();
        try {
            p.load(is);
            ENV = p.getProperty("env");
            Iterator it= p.keySet().iterator();
            while(it.hasNext()){
                Object s = it.next();
                EAS_URL_MAP.put(s.toString(), p.get(s).toString());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(Beans.isNotEmpty(is)){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String getProperty(String name){
        // Example: env=prod and name token_url read key prod_token_url; if env is absent, the key
        // starts with "null_".
        return EAS_URL_MAP.get(ENV+"_"+name);
    }

}
