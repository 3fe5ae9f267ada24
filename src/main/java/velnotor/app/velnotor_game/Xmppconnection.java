package velnotor.app.velnotor_game;

// Constructed by SignupActivity, which calls none of its members.
public class Xmppconnection {
}
