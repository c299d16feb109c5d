package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's part of the stand-in, for tests and the example: records every control method
 * invoked on the client, with its control key and parameters.
 */
public class ClientViewProxy implements IClientViewProxy {

    private final List<Object[]> calls = new ArrayList<>();

    @Override
    public void invokeControlMethod(String key, String methodName, Object... params) {
        Object[] call = new Object[params.length + 2];
        call[0] = key;
        call[1] = methodName;
        System.arraycopy(params, 0, call, 2, params.length);
        calls.add(call);
    }

    /**
     * Each call as {key, methodName, params...}.
     */
    public List<Object[]> getCalls() {
        return calls;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        calls.forEach(call -> sb.append(Arrays.deepToString(call)).append('\n'));
        return sb.toString();
    }
}
