package org.dordara.service.obd;

/**
 * Resource ids of this package, mapped to the application's resources
 */
public final class R {

    public static final class drawable {
        
        public static final int engine_on;
        public static final int ic_launcher = edu.uoft.logaday.R.drawable.ic_launcher;
        
        static {
            engine_on = edu.uoft.logaday.R.drawable.engine_on;
        }        
        
    }
    
    public static final class string {
        
        public static final int app_name = edu.uoft.logaday.R.string.app_name;
        
    }
    
    public static final class style {
        
        public static final int AppBaseTheme = edu.uoft.logaday.R.style.AppBaseTheme;
        public static final int AppTheme = edu.uoft.logaday.R.style.AppTheme;
        
    }
    
    
}
