package iaik.tsa;

/**
 * Interface that is implemented by all classes that allows to implement a hook
 * (a class that implements {@link iaik.tsa.TsaHook}
 * 
 *  
 */
public interface TsaHookUp{

  /**
   * Adds a hook to this object.
   * 
   * @param hook the hook that is added to this object.
   */
  public void setHook(TsaHook hook);

  /**
   * Removes a hook from this object.
   * 
   * @param hook the hook that is removed from this object.
   */
  public void removeHook(TsaHook hook);

}
