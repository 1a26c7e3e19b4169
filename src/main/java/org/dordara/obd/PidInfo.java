/*
 * Holds one PID's description, short name, formulas, data byte count, unit, value range and
 * continuous/monitorable flags. Every shorter constructor delegates to the full ten-argument one,
 * which only copies its arguments. Each shorter one wraps a single formula in a one-element array
 * or passes null, and the ones given no range pass -1 for both bounds. getFormula exposes only the
 * first formula, and isHexResponse is a static check on raw response text that uses no instance
 * state.
 */
package org.dordara.obd;

import java.util.regex.Pattern;

public class PidInfo {
	
    private String pidCode;
    private String description;
    private String shortName;
    private String[] formulas;
    private int byteCount;
    private String unit;
    private int minValue;
    private int maxValue;
    private boolean continuous = false;
    private boolean monitorable = false;
    
    public PidInfo(String pid, String description, int noOfBytes,
    		boolean isContinuous) {
    	// Stores the description as both description and short name, with no formula or unit, a
    	// range of -1 to -1, continuous true and monitorable false.
    	this(pid,description,description,null,noOfBytes,null, 
    			-1, -1, true,false);
    }
    
    public PidInfo(String pid, String description, 
    		String shortName, int noOfBytes, String unit, 
    		int minValue, int maxValue) {
    	// The third argument lands in the formula array, not in shortName, which takes the
    	// description; the registry passes formulas such as "A*3" here.
    	this(pid,description,description,new String[]{shortName},noOfBytes,unit, 
    			minValue, maxValue, false,false);
    }
    
    public PidInfo(String pid, String description, 
    		String shortName, int noOfBytes, String unit, 
    		int minValue, int maxValue, boolean isMonitorable) {
    	// Same mapping as the seven-argument form plus the given monitorable flag; the registry
    	// builds entry 0F with formula "A-40" this way.
    	this(pid,description,description,new String[]{shortName},noOfBytes,unit, 
    			minValue, maxValue, false,isMonitorable);
    }
    
    public PidInfo(String pid, String description, 
    		String shortName, int noOfBytes,
    		boolean isContinuous) {
    	// Like the four-argument form but keeps a separate short name; continuous is stored as
    	// true and there is no formula, unit or range.
    	this(pid,description,shortName,null,noOfBytes,null, 
    			-1, -1, true,false);
    }
    
    public PidInfo(String pid, String description, 
    		String shortName, String formula, int noOfBytes, String unit, 
    		int minValue, int maxValue) {
    	this(pid,description,shortName,new String[]{formula},noOfBytes,unit, 
    			minValue, maxValue, false,false);
    }
    public PidInfo(String pid, String description, 
    		String shortName, String formula, int noOfBytes, String unit, 
    		int minValue, int maxValue, boolean isMonitorable) {
    	this(pid,description,shortName,new String[]{formula},noOfBytes,unit, 
    			minValue, maxValue, false,isMonitorable);
    }
    
    public PidInfo(String pidCode, String description, 
    		String shortName, String[] formulas, int byteCount, 
    		String unit, int minValue, int maxValue, boolean continuous, boolean monitorable) {
        this.pidCode = pidCode;
        this.description = description;
        this.shortName = shortName;
        this.formulas = formulas;
        this.byteCount = byteCount;
        this.unit = unit;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.continuous = continuous;
        this.monitorable = monitorable;
    }
    

    public static boolean isHexResponse(String response){
    	if(response==null) return false;
    	// Requires a first non-space character of 4-9, a-f or x (either case), followed by
    	// whitespace-separated runs of hex digits or x; e.g. "41 0C 1A F8" matches, while "NO
    	// DATA" or text starting with 0-3 does not.
    	return Pattern.matches("\\s*[4-9a-fxA-FX]\\s*([0-9a-fxA-FX]+\\s*)+", response);
    }
    
    public String getFormula(){
    	// Returns null when the constructor was given no formula array, as for the forms that take
    	// no formula.
    	return (this.formulas!=null&&this.formulas.length>0)?this.formulas[0]:null;
    }
    
    public int getByteCount(){
    	return this.byteCount;
    }
    
    public boolean isMonitorable(){
    	return this.monitorable;
    }
}
