package crossword.app.crossword_game;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    // The address of the game server and the chat server
    public final static String HOST = "127.0.0.1";
}
