/*
 * Pairs a comment string with a boolean left flag; both fields are public.
 */
package velnotor.app.velnotor_game.db;

public class OneComment {
	public boolean left;
	public String comment;
	
	public OneComment(boolean left, String comment)
	{
		super();
		this.left = left;
		this.comment = comment;
	}
}
