package velnotor.app.velnotor_game.db;

// Constructed by OnlineUsersListviewActivity, which calls none of its members.
public class JSONParser1 {
}
