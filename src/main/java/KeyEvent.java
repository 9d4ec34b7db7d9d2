/*
 * Works out key codes for the left, right and center soft keys and a back key by first guessing
 * the handset family, then asking the canvas for key names and matching substrings in them. init
 * runs detectPlatform, stores the tag in platformName, and only then calls the per-key helpers,
 * which branch on that tag and fall back to fixed defaults when nothing matches or a call throws.
 * Results live in public static fields; the get* methods run init lazily while platformName is
 * still null.
 */
import javax.microedition.lcdui.Canvas;

public class KeyEvent {
    /**
     * Each key field holds 0 until init runs, so code that reads it directly, such as a key
     * handler comparing KEY_SOFT_CENTER, sees 0 before then.
     */
    public static int KEY_SOFT_LEFT = 0;
    public static int KEY_SOFT_RIGHT = 0;
    public static int KEY_SOFT_CENTER = 0;
    
    /**
     * Tags returned by detectPlatform and compared with equals in the helpers; a tag with no
     * branch of its own in a helper, such as PLATFORM_LG, takes that helper's default.
     */
    public final static String  PLATFORM_MOTOROLA                     = "motorola"; 
    public final static String  PLATFORM_NOKIA                        = "nokia"; 
    public final static String  PLATFORM_SONY_ERICSSON                = "SE"; 
    public final static String  PLATFORM_SIEMENS                      = "siemens"; 
    public final static String  PLATFORM_SAMSUNG                      = "samsung"; 
    public final static String  PLATFORM_LG                           = "LG"; 
    public final static String  PLATFORM_NOT_DEFINED                  = "NA";
    public final static String  PLATFORM_BLACKBERRY 				  = "blackberry";
    
    /**
     * Null means init has not run yet; detectPlatform never returns null, so after one init the
     * getters stop calling it.
     */
    private static String platformName = null;
    /**
     * Only init sets this, and only to true; it stays false if init never runs.
     */
    private static boolean rtlDevice = false;
    
    
    public static boolean  isRTLDevice()
    {
            return rtlDevice;
    }
    
    public static void init (Canvas canvas){
        
    	String platform = System.getProperty("microedition.platform");
    	// The property is lower-cased before the substring test; a null property leaves rtlDevice
    	// as it was.
    	if(platform != null && (platform.toLowerCase().indexOf("sony")!=-1 || platform.toLowerCase().indexOf("motorola")!=-1)){
    		rtlDevice = true;
    	}
        
        // try to detect the platform ourselves
        platformName = detectPlatform (canvas);

        // now based on platform name try to get most abstract implemented functions
        KEY_SOFT_LEFT   = softLeftKeyCode (canvas);
        // platformName must already be set by detectPlatform; were it null, each helper would
        // throw on equals, catch it and return its default.
        KEY_SOFT_RIGHT  = softRightKeyCode (canvas);
        KEY_SOFT_CENTER = softCenterKeyCode (canvas);
        BACK_KEY = backKeyCode(canvas);
    }
    /**
     * Assigned by init like the key fields, 0 until then.
     */
    public static int BACK_KEY;

    /**
     * Returns the right soft key code, running init first if it has not run.
     */
    public static int getActionKey(Canvas canvas) {
        if (platformName == null) init(canvas);
        return KEY_SOFT_RIGHT;
    }

    public static int getBackKey(Canvas canvas) {
        if (platformName == null) init(canvas);
        return BACK_KEY;
    }

    /**
     * The OK key is the center soft key code, initialised lazily like the other getters.
     */
    public static int getOkKey(Canvas canvas) {
        if (platformName == null) init(canvas);
        return KEY_SOFT_CENTER;
    }

    /**
     * Every branch, the return after the chain and the catch path all yield -8, so a
     * getKeyName(-8) that throws still ends in -8.
     */
    private static int backKeyCode(Canvas canvas) {
    	try{
	        if (platformName.equals (PLATFORM_MOTOROLA))
	        {
	            return -8;
	        }
	        else if (platformName.equals (PLATFORM_NOKIA))
	        {
	            if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0)
	                return -8;
	            else
	                return -8;
	        }
	        else if (platformName.equals (PLATFORM_SAMSUNG))
	        {
	            if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0)
	                return -8;
	            else
	                return -8;
	        }
	        else if (platformName.equals (PLATFORM_SIEMENS))
	        {
	            return -8;
	        }
	        else if (platformName.equals (PLATFORM_SONY_ERICSSON))
	        {
	            if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0)
	                return -8;
	            else if (canvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0)
	                return -8;
	            else
	                return -8;
	        }
    	} catch (Throwable t) {}
        return -8;
    }
    
    protected static int softCenterKeyCode (Canvas canvas){
     	// PLATFORM_MOTOROLA and PLATFORM_NOKIA take their candidate code only if its name contains
     	// SOFT, else 8; PLATFORM_SONY_ERICSSON takes -5 unchecked; every other tag, and any
     	// exception from getKeyName, gives 8.
     	try{
	        if (platformName.equals (PLATFORM_MOTOROLA))
	        {
	            // Example: a name of "Soft 3" upper-cases to "SOFT 3", contains SOFT, so -23 is
	            // returned; any name without SOFT gives 8.
	            if (canvas.getKeyName(-23).toUpperCase().indexOf("SOFT") >= 0)
	                return -23;
	            else
	                return 8;
	        }
	        else if (platformName.equals (PLATFORM_NOKIA))
	        {
	            if (canvas.getKeyName (-5).toUpperCase().indexOf("SOFT") >= 0)
	                return -5;
	            else
	                return 8;
	        }
	        else if (platformName.equals (PLATFORM_SAMSUNG))
	        {
	            return 8;
	        }
	        else if (platformName.equals (PLATFORM_SIEMENS))
	        {
	            return 8;
	        }
	        else if (platformName.equals (PLATFORM_SONY_ERICSSON))
	        {
	            return -5;
	        }
    	} catch (Throwable t){}
        return 8;
    }
    
    protected static int softRightKeyCode (Canvas canvas)
    {
    	// Returned whenever no branch finds a match or anything throws.
    	int softRightKeyCode=-7;
    	try{
	        if (platformName.equals (PLATFORM_MOTOROLA))
	        {
	            // Each probe turns an IllegalArgumentException for an unsupported code into an
	            // empty name, so one missing key does not stop the other probes.
	            String softRight2 = "";
	            try {
	                softRight2 = canvas.getKeyName(21).toUpperCase();
	            } catch (IllegalArgumentException e) {
	                softRight2 = "";
	            }
	
	            String softRight = "";
	            try {
	                softRight = canvas.getKeyName(-22).toUpperCase();
	            } catch (IllegalArgumentException e) {
	                softRight = "";
	            }
	            String softRight3 = "";
	            try {
	                softRight3 = canvas.getKeyName(22).toUpperCase();
	            } catch (IllegalArgumentException e) {
	            	softRight3 = "";
	            }
	
	            // All SOFT-plus-2 tests run before any SOFT-plus-RIGHT test, so a 2 match on a
	            // later probe beats a RIGHT match on an earlier one; within each group the order
	            // is -22, 21, 22, and each branch returns the code written in it.
	            if (softRight.indexOf("SOFT") >= 0)
	            {
	                if (softRight.indexOf("2") >= 0)
	                    return -22;
	            }
	            if (softRight2.indexOf("SOFT") >= 0)
	            {
	                if (softRight2.indexOf("2") >= 0)
	                    return -22;
	            }
	            if (softRight3.indexOf("SOFT") >= 0)
	            {
	                if (softRight3.indexOf("2") >= 0)
	                    return 22;
	            }
	            
	            if (softRight.indexOf("SOFT") >= 0)
	            {
	                if (softRight.indexOf("RIGHT") >= 0)
	                    return -21;
	            }
	            if (softRight2.indexOf("SOFT") >= 0)
	            {
	                if (softRight2.indexOf("RIGHT") >= 0)
	                    return 22;
	            }
	            if (softRight3.indexOf("SOFT") >= 0)
	            {
	            	if (softRight3.indexOf("RIGHT") >= 0)
	            		return -22;
	            }
	            
	          return softRightKeyCode;            
	        }
	        else if (platformName.equals (PLATFORM_NOKIA))
	        {
	            return softRightKeyCode;
	        }
	        else if (platformName.equals (PLATFORM_SAMSUNG))
	        {
	            return softRightKeyCode;
	        }
	        else if (platformName.equals (PLATFORM_SIEMENS))
	        {
	            // This lookup has no local catch, so an IllegalArgumentException goes to the outer
	            // catch and the method returns -7.
	            String softRight = canvas.getKeyName(-4).toUpperCase();
	            if (softRight.indexOf("SOFT") >= 0)
	            {
	                if (softRight.indexOf("4") >= 0)
	                    return -4;
	                else if (softRight.indexOf("RIGHT") >= 0)
	                    return -4;                    
	            }
	
	            return softRightKeyCode;
	            
	        }
	        else if (platformName.equals (PLATFORM_SONY_ERICSSON))
	        {
	            return softRightKeyCode;
	            
	        }
	        else if (platformName.equals (PLATFORM_NOT_DEFINED))
	        {
	            String softRight;
	            
	            // Scans upward from -125 and returns the first code whose name has SOFT plus 2, 4
	            // or RIGHT; for example, if -7 is named "RIGHT SOFT" and no lower code matches, -7
	            // is returned. Code 0 is skipped by the step below.
	            for (int i = -125; i <= 125; i++)
	            {
	                if (i == 0)
	                    i++;
	
	                try {
	                    softRight = canvas.getKeyName(i).toUpperCase();
	                } catch (IllegalArgumentException e) {
	                    softRight = "";
	                }
	
	                if (softRight.indexOf("SOFT") >= 0)
	                {
	                    if (softRight.indexOf("2") >= 0)
	                        return i;
	                    if (softRight.indexOf("4") >= 0)
	                        return i;
	                    if (softRight.indexOf("RIGHT") >= 0)
	                        return i;
	                }
	            }
	        }
    	} catch (Throwable t) {}
        return softRightKeyCode;
    }

    /**
     * Most branches here leave the if-chain without returning; the result is then read from
     * softLeftKeyCode at the check after the chain, -6 unless a scan set it.
     */
    protected static int softLeftKeyCode(Canvas canvas) {
    	int softLeftKeyCode=-6;
    	try{
	        if (platformName.equals (PLATFORM_MOTOROLA))    {
	            String softLeft = "";
	            try {
	                softLeft = canvas.getKeyName(-21).toUpperCase();
	            } catch (IllegalArgumentException e) {
	                softLeft = "";
	            }
	
	            String softLeft2 = "";
	            try {
	                softLeft2 = canvas.getKeyName(21).toUpperCase();
	            } catch (IllegalArgumentException e) {
	                softLeft2 = "";
	            }
	            
	            String softLeft3 = "";
	            try {
	                softLeft3 = canvas.getKeyName(-20).toUpperCase();
	            } catch (IllegalArgumentException e) {
	                softLeft3 = "";
	            }
	            
	            // SOFT-plus-1 names are preferred over SOFT-plus-LEFT names; within each group the
	            // order is -21, 21, -20, and each match returns the code it probed.
	            if (softLeft.indexOf("SOFT") >= 0)
	            {
	                if (softLeft.indexOf("1") >= 0)
	                    return -21;
	            }
	            if (softLeft2.indexOf("SOFT") >= 0)
	            {
	                if (softLeft2.indexOf("1") >= 0)
	                    return 21;
	            }
	            if (softLeft3.indexOf("SOFT") >= 0)
	            {
	                if (softLeft3.indexOf("1") >= 0)
	                    return -20;
	            }
	            
	            if (softLeft.indexOf("SOFT") >= 0)
	            {
	                if (softLeft.indexOf("LEFT") >= 0)
	                    return -21;
	            }
	            if (softLeft2.indexOf("SOFT") >= 0)
	            {
	                if (softLeft2.indexOf("LEFT") >= 0)
	                    return 21;
	            }
	            if (softLeft3.indexOf("SOFT") >= 0)
	            {
	                if (softLeft3.indexOf("LEFT") >= 0)
	                    return -20;
	            }
   
	        }
	        else if (platformName.equals (PLATFORM_NOKIA))
	        {
	            return softLeftKeyCode;          
	        }
	        else if (platformName.equals (PLATFORM_SAMSUNG))
	        {
	            return softLeftKeyCode;
	        }
	        else if (platformName.equals (PLATFORM_SIEMENS))
	        {
	            // Not guarded locally: an IllegalArgumentException reaches the outer catch and
	            // gives -6, and a non-matching name falls through to the check after the chain,
	            // also -6.
	            String softLeft = canvas.getKeyName(-1).toUpperCase();
	            if (softLeft.indexOf("SOFT") >= 0)
	            {
	                if (softLeft.indexOf("1") >= 0)
	                    return -1;
	                else if (softLeft.indexOf("LEFT") >= 0)
	                    return -1;
	            }
	        }
	        else if (platformName.equals (PLATFORM_SONY_ERICSSON))
	        {
	            return softLeftKeyCode;
	        }     
	        else if (platformName.equals (PLATFORM_NOT_DEFINED))
	        {
	            String softLeft;
	            // Keeps the first code from -125 upward, skipping 0, whose name has SOFT with 1 or
	            // LEFT; with no match the variable stays -6.
	            for (int i = -125; i <= 125; i++)
	            {
	                if (i == 0)
	                    i++;
	
	                try {
	                    softLeft = canvas.getKeyName(i).toUpperCase();
	                } catch (IllegalArgumentException e) {
	                    softLeft = "";
	                }
	
	                if (softLeft.indexOf("SOFT") >= 0)
	                {
	                    if (softLeft.indexOf("1") >= 0)
	                    {
	                        softLeftKeyCode = i;
	                        break;
	                    }
	                    else if (softLeft.indexOf("LEFT") >= 0)
	                    {
	                        softLeftKeyCode = i;
	                        break;
	                    }
	                }
	            }
	        }

            // The scan never stores 0 and the default is -6, so this check passes whenever it is
            // reached; the final return is reached only through the catch.
            if (softLeftKeyCode != 0)
                return softLeftKeyCode;
	    }
    	catch (Throwable t) {}
        return -6;
    }
    
    /**
     * Autodetect the platform if unknown
     * This function should execute without error on any supported platform
     * If the platform cannot be identified it will return PLATFORM_NOT_DEFINED
     */
    private static String detectPlatform (Canvas canvas)
    {
        // The substring tests are case-sensitive; a null property throws on indexOf, is caught,
        // and detection moves on to the class probes.
        try {
          String platform = System.getProperty("microedition.platform");
          if (platform.indexOf("Nokia") != -1){
        	  return PLATFORM_NOKIA;
          } else if (platform.indexOf("SonyEricsson") != -1){
        	  return PLATFORM_SONY_ERICSSON;
          }
        } catch(Throwable t) {
        }

        // Samsung
        try
        {
            // Each Class.forName probe succeeds only if that class exists on the device; the first
            // one that loads decides the tag, so probe order sets priority.
            Class.forName ("com.samsung.util.Vibration");
            return PLATFORM_SAMSUNG;
        }
        catch (Throwable t) {}

        // Motorola
        try
        {
            Class.forName ("com.motorola.multimedia.Vibrator");
            return PLATFORM_MOTOROLA;
        }
        catch (Throwable t) {}

        try
        {
            Class.forName ("com.motorola.graphics.j3d.Effect3D");
            return PLATFORM_MOTOROLA;
        }
        catch (Throwable t) {}

        try
        {
            Class.forName ("com.motorola.multimedia.Lighting");
            return PLATFORM_MOTOROLA;
        }
        catch (Throwable t2) {}

        try
        {
            Class.forName ("com.motorola.multimedia.FunLight");
            return PLATFORM_MOTOROLA;
        }
        catch (Throwable t3) {}

        // Try to determine the Softkeys; the next key code is only probed
        // when the previous one is not supported
        try
        {
            // The name probes are nested in catch blocks: 21 is tried only if asking for -21
            // throws, and -20 only if 21 also throws; if -21 has a name without SOFT, neither is
            // tried.
            String test=canvas.getKeyName(-21).toUpperCase();
            if (test.indexOf("SOFT") >= 0) {            	
                return PLATFORM_MOTOROLA;
            }
            
        }
        catch (Throwable t1)
        {
            try
            {
                String test=canvas.getKeyName(21).toUpperCase();
                
                if (test.indexOf("SOFT") >= 0) {      
                    return PLATFORM_MOTOROLA;
                }
            }
            catch (Throwable t2)
            {
                try
                {
                    String test=canvas.getKeyName(-20).toUpperCase();
                    
                    if (test.indexOf("SOFT") >= 0){ 
                        return PLATFORM_MOTOROLA;
                    }
                }
                catch (Throwable t3) {}
            }
        }

        // Siemens
        try
        {
            Class.forName ("com.siemens.mp.io.File");
            return PLATFORM_SIEMENS;
        }
        catch (Throwable t) {}

        // LG (KTF)
        try
        {
            Class.forName ("mmpp.media.MediaPlayer");
            return PLATFORM_LG;
        }
        catch (Throwable t) {}

        // LG
        try
        {
            Class.forName ("mmpp.phone.Phone");
            return PLATFORM_LG;
        }
        catch (Throwable t) {}

    
        // LG (KTF)
        try
        {
            Class.forName ("mmpp.lang.MathFP");
            return PLATFORM_LG;
        }
        catch (Throwable t) {}

        // LG
        try
        {
            Class.forName ("mmpp.media.BackLight");
            return PLATFORM_LG;
        }
        catch (Throwable t) {}

        // Reached when nothing identified a family; the helpers then run their
        // PLATFORM_NOT_DEFINED scans.
        return PLATFORM_NOT_DEFINED;
    }
    
}
