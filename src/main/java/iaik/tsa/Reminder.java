/*
 * Holds one constant boolean flag, readable within this package and by subclasses.
 */
package iaik.tsa;

public class Reminder{
	
	/**
	 * As a compile-time constant, its value is inlined into reading classes, so changing it needs
	 * those classes recompiled.
	 */
	protected static final boolean COMMERCIAL_VERSION = true; 

}
