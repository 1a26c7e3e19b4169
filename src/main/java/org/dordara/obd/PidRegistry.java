/*
 * Static lookup table of known PIDs keyed by two-character hex code, plus sets of readable and
 * excluded codes, all filled once in the static initializer. isValidPid combines the three: a code
 * must be in the table, in the readable set and not in the excluded set, so with the data here
 * only 04 through 0D, 0F, 10, 11 and 2F pass. getMonitorablePids builds a filtered map of the
 * table on its first call and returns that same map afterwards. Table lookups are case-sensitive,
 * while the set checks ignore case.
 */
package org.dordara.obd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PidRegistry {
    
    /**
     * Keyed by the code string exactly as written in the put calls; getPid and containsPid read it
     * directly.
     */
    private static HashMap<String, PidInfo> pidMap = new HashMap<String, PidInfo>(); 
    /**
     * Stays empty until getMonitorablePids finds monitorable entries in pidMap.
     */
    private static HashMap<String, PidInfo> monitorablePidMap = new HashMap<String, PidInfo>(); 
    /**
     * Codes isValidPid may accept, subject to the other two checks; membership is tested
     * case-insensitively by a linear scan.
     */
    private static HashSet<String> readablePids = new HashSet<String>();
    /**
     * Codes isValidPid rejects even when they are in pidMap, such as 01 and 02.
     */
    private static HashSet<String> excludedPids = new HashSet<String>();
    
    
    static {
    	// Known PIDs
        pidMap.put("01", new PidInfo("01", "Monitor status since DTCs cleared",4,true));
        pidMap.put("02", new PidInfo("02", "Freeze DTC",2,true));
    	pidMap.put("03", new PidInfo("03", "Fuel system status",2,true));
        // This trailing true is the monitorable argument; 04, 05, 06, 07, 0C, 0D and 0F are the
        // only entries built with it, so they form getMonitorablePids. The trailing true on 01,
        // 02, 03, 12 and 41 is instead the continuous argument and leaves monitorable false.
        pidMap.put("04", new PidInfo("04", "Calculated engine load value", 
                "Engine Load", "A*100/255", 1, "%", 0, 100,true));
        pidMap.put("05", new PidInfo("05", "Engine coolant temperature", 
                "Coolant Temprature", "A-40", 1, "C", -40, 215,true));
        pidMap.put("06", new PidInfo("06", "Short term fuel % trim—Bank 1", 
        		"Short Fuel Trim B1", "(A-128) * 100/128", 1, "%", -100, 99,true));
        pidMap.put("07", new PidInfo("07", "Long term fuel % trim—Bank 1",
                "Long Fuel Trim B1", "(A-128) * 100/128", 1, "%", -100, 99,true));
        pidMap.put("08", new PidInfo("08", "Short term fuel % trim—Bank 2",
        		"Short Fuel Trim B2", "(A-128) * 100/128", 1, "%", -100, 99));
        pidMap.put("09", new PidInfo("09", "Long term fuel % trim—Bank 2",
                "Long Fuel Trim B2", "(A-128) * 100/128", 1, "%", -100, 99));
        // Seven arguments pick the constructor whose third argument becomes the formula, so the
        // description doubles as the short name.
        pidMap.put("0A", new PidInfo("0A", "Fuel pressure", "A*3", 1, "kPa", 0, 765));
        pidMap.put("0B", new PidInfo("0B", "Intake manifold absolute pressure",
                "MAP", "A", 1, "kPa", 0, 255));
        pidMap.put("0C", new PidInfo("0C", "Engine RPM", "RPM", "((A*256)+B)/4", 2,
                "rpm", 0, 16383,true));
        pidMap.put("0D", new PidInfo("0D", "Vehicle speed", "Speed", "A", 1,
                "km/h", 0, 255,true));
        // As with 0A, the text after the description is stored as the formula.
        pidMap.put("0E", new PidInfo("0E", "Timing advance", "A/2 - 64", 1,
                "degree relative to #1 cylinder", -64, 63));
        pidMap.put("0F", new PidInfo("0F", "Intake air temperature", "A-40", 1, "%",
                -40, 215,true));
        // Combines two data bytes; e.g. A=1, B=44 gives (256+44)/100 = 3.0 grams/sec.
        pidMap.put("10", new PidInfo("10", "MAF air flow rate", "MAF", "((A*256)+B)/100",
                 2, "grams/sec", 0, 655));
        pidMap.put("11", new PidInfo("11", "Throttle position", "A*100/255", 1, "%",
                0, 100));
        pidMap.put("12", new PidInfo("12", "Commanded secondary air status",1,true));
        pidMap.put("2E", new PidInfo("2E", "Commanded evaporative purge", "100*A/255", 1, "%",
                0, 100));
        pidMap.put("2F", new PidInfo("2F", "Fuel Level Input", "Fuel Level", "A*100/255", 1, "%",
                0, 100));
        
        pidMap.put("33", new PidInfo("33", "Barometric pressure", "A", 1, "kPa",
                0, 255));
        
        //Catalyst Temperature
        pidMap.put("3C", new PidInfo("3C", "Catalyst Temperature: Bank 1, Sensor 1", 
        		"Catalyst Temperature B1", "((A*256)+B)/10-40", 2, "C",
        		-40, 6513));
        
        pidMap.put("41", new PidInfo("41", "Monitor status this drive cycle","Drive cycle",4,true));
        pidMap.put("42", new PidInfo("42", "Control module voltage","Control volt","((A*256)+B)/1000",2,"V",0,65));
        pidMap.put("43", new PidInfo("43", "Absolute load value","Absolute load","((A*256)+B)*100/255", 2,"%",0,25700));
        // E.g. A=128, B=0 gives 32768/32768 = 1.0, the middle of the 0 to 2 range.
        pidMap.put("44", new PidInfo("44", "Command equivalence ratio", "Equivalence ratio","((A*256)+B)/32768", 2,"",0,2));
        pidMap.put("45", new PidInfo("45", "Relative throttle position", "A*100/255", 1, "%",  0, 100));
        pidMap.put("46", new PidInfo("46", "Ambient air temperature", "Ambient temperature","A-40", 1, "C", -40, 215));
        pidMap.put("47", new PidInfo("47", "Absolute throttle position B", "A*100/255", 1, "%", 0, 100));
        pidMap.put("48", new PidInfo("48", "Absolute throttle position C", "A*100/255", 1, "%", 0, 100));
        pidMap.put("49", new PidInfo("49", "Accelerator pedal position D", "A*100/255", 1, "%", 0, 100));
        pidMap.put("4A", new PidInfo("4A", "Accelerator pedal position E", "Pedal position E","A*100/255", 1, "%", 0, 100));
        pidMap.put("4C", new PidInfo("4C", "Commanded throttle actuator", "Throttle actuator","A*100/255", 1, "%", 0, 100));
    	
    	
    	
    	// excluded
    	excludedPids.add("00");
    	excludedPids.add("20");
    	excludedPids.add("40");
    	excludedPids.add("01");
    	excludedPids.add("02");
    	excludedPids.add("13");
    	
    	excludedPids.add("1C");
    	excludedPids.add("1D");
    	excludedPids.add("1F");
    	
    	excludedPids.add("21");
    	excludedPids.add("30");
    	excludedPids.add("31");
		excludedPids.add("4D");
		excludedPids.add("4E");
		excludedPids.add("51");
		excludedPids.add("5F");
    	
    	// Only these codes can pass isValidPid; 21 and 31 have no pidMap entry, and 31 is also
    	// excluded, so neither ever passes.
    	readablePids.add("04");
    	readablePids.add("05");
    	readablePids.add("06");
    	readablePids.add("07");
    	readablePids.add("08");
    	readablePids.add("09");
    	readablePids.add("0A");
    	readablePids.add("0B");
    	readablePids.add("0C");
    	readablePids.add("0D");
    	readablePids.add("0F");
    	readablePids.add("10");
    	readablePids.add("11");
    	readablePids.add("21");
    	readablePids.add("31");
    	readablePids.add("2F");
    	
    	readablePids.add("0F");
    }
    
    /**
     * Fills monitorablePidMap on a call that finds it empty and hands back the internal map
     * itself, so every caller shares it and can change it. If no entry were monitorable the scan
     * would repeat on every call.
     */
    public static Map<String, PidInfo> getMonitorablePids(){
    	if (monitorablePidMap == null || monitorablePidMap.size()<=0){
    		for(String key:pidMap.keySet()){
    			PidInfo pid=pidMap.get(key);
    			if(pid.isMonitorable())
    				monitorablePidMap.put(key, pid);
    		}
    		return monitorablePidMap;
    	}
    	return monitorablePidMap;
    }
    
    /**
     * Exact, case-sensitive match against the table keys, so "0c" is not found even though
     * isReadablePid("0c") is true.
     */
    public static boolean containsPid(String pid){
    	return pidMap.containsKey(pid);
    }
    
    public static PidInfo getPid(String pid){
    	return pidMap.get(pid);
    }
    
    /**
     * Traced: "0C" is in the table, readable and not excluded, so true; "01" is in the table but
     * excluded and not readable, so false; "21" is readable but has no table entry, so false.
     * containsPid runs first, so a null pid returns false before either set scan.
     */
    public static boolean isValidPid(String pid){
    	return containsPid(pid) && isReadablePid(pid)&& !isExcludedPid(pid);
    }
    
    /**
     * The equalsIgnoreCase loop lets lowercase codes match too; a null pid throws
     * NullPointerException here.
     */
    public static boolean isExcludedPid(String pid){
    	for (String p: excludedPids){
    		if(pid.equalsIgnoreCase(p)) return true;
    	}
    	return false;
    }
    
    /**
     * Same case-insensitive scan as isExcludedPid, over readablePids.
     */
    public static boolean isReadablePid(String pid){
    	for (String p: readablePids){
    		if(pid.equalsIgnoreCase(p)) return true;
    	}
    	return false;
    }
    
}
