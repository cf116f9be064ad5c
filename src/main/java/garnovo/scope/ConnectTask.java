package garnovo.scope;

public class ConnectTask implements Runnable {//链接任务类
    public final TcpDsoConnector owner;

    public ConnectTask(TcpDsoConnector connector) {
        owner = connector;
    }

    @Override
    public void run() {
        // The TcpClient constructor blocks until connected, so this must run off the main thread.
        // session is set only once that finishes.
        owner.session = new TcpClient(owner.host, 8899);
        // commands and reads go out only once the session is open
        owner.buffer.connected = 1;
    }
}
