/**
 * Base for what SpriteManager holds: position, draw layer, image index and type code that
 * drawObject uses.
 */
public abstract class GameObject{
	
	protected SpriteManager manager;
	public int x;
	public int y; // position
	public int layer;
	public int imageIndex;
	public int type;
	
	public final void setManager(SpriteManager manager){
		this.manager = manager;
	}
	
	public void setLayer(int layer){
		this.layer = layer;
	}
	
	public abstract int update();
	
	public abstract int getState();
}
