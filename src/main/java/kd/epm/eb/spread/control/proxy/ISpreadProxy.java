package kd.epm.eb.spread.control.proxy;

/**
 * 前端命令代理: 先缓存命令, executeCommand 时统一下发
 */
public interface ISpreadProxy {

    void proxyCommand(String commandKey, Object params);

    /**
     * Sends the commands that were cached through proxyCommand.
     */
    void executeCommand();
}
