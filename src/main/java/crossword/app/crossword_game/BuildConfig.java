package crossword.app.crossword_game;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
