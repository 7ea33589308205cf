package keg.hier;

/**
 * Components that receive a parameter value implement this interface.
 */
public interface ISetParamListner {
    /**
     * Receives a parameter value.
     */
    public void setParamAction(Object param);
}
