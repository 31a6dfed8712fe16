package iaik.tsa;

/**
 * Interface that can be used to implement a "hook" that allows to modify objects
 * handled by a TSA. The hook must implement the execute(Object, boolean) method.
 * 
 *  
 */
public interface TsaHook{

  /**
   * This method is called with an object that may be modified by the hook.
   * 
   * @param obj the object that is modified or waiting for modification.
   * @param modifyObjectCalledWithTSTInfo flag telling which kind of object is passed.
   * @return the modified object. if no modification is desired the same object as param is returned.
   * @throws Exception if the hook wants to reveal an exceptional status.
   */
  public Object execute(Object obj, boolean modifyObjectCalledWithTSTInfo)
		throws Exception;

}
