/*
 * Simple holder pairing a user name with a status string; both default to empty and have plain
 * getters and setters.
 */
package velnotor.app.velnotor_game;

public class ListModel  {

     private String UserName = "", Userstatus = "";

public void setUserName(String UserName) { this.UserName = UserName; }
public void setUserstatus(String Userstatus) { this.Userstatus = Userstatus; }

public String getUserName() { return UserName; }
public String getUserstatus() { return Userstatus; }



}
