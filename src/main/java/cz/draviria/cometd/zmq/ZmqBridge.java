/*
 * Opens a ZeroMQ PUSH socket bound to TCP port 1111 on all interfaces and sends string messages
 * through it. The constructor binds the socket at once in the calling thread, and stop makes later
 * send calls return early.
 */
package cz.draviria.cometd.zmq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeromq.ZMQ;

/**
 * ZeroMQ bridge for cometd client.
 */
public class ZmqBridge implements Runnable {
  static final Logger logger = LoggerFactory.getLogger(ZmqBridge.class);
  private Thread thread = Thread.currentThread();
  private ZMQ.Context context;
  private ZMQ.Socket socket;

  public ZmqBridge() {
    run();
  }

  @Override
  public void run() {
    context = ZMQ.context(1);
    socket = context.socket(ZMQ.PUSH);
    socket.bind("tcp://*:1111");
  }

  public void stop() {
    // Only the thread reference is cleared; the socket and context stay open.
    thread = null;
  }

  /**
   * Send message to ZeroMQ channel.
   */
  public void send(String message) {
    if (null == thread || null == socket) {
      logger.warn("Thread or socket is null");
      return;
    }

    try {
      // Sent without waiting; message bytes use the platform default charset.
      boolean result = socket.send(message.getBytes(), ZMQ.DONTWAIT);
      // False when the message could not be queued without blocking.
      logger.info("Result sending ZMQ message: " + result);
    } catch (Exception e) {
      logger.error("Error when sending message: " + e.getMessage());
    }
  }
}
