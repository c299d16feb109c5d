package kd.bos.form;

/**
 * Stand-in for the host platform's channel to the client: a method of a control invoked there.
 */
public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... params);
}
