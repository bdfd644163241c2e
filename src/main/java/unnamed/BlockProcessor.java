package unnamed;

/**
 * A step that processes one block: it reads input and writes output, or, like StateMixer, works
 * on state of its own.
 */
public interface BlockProcessor {
    void processBlock(byte[] input, byte[] output);
}
