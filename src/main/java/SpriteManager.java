/**
 * Holds up to 100 game objects in a fixed array, with null for empty slots. add takes the first
 * free slot and sets the object's manager; when every slot is full the object is not stored.
 * remove and clear null slots and keep count in step. renderFrame draws background and animation,
 * then calls update on objects layer by layer from 1 to 3, drawing those whose update returns 0,
 * so layer 0 objects are neither updated nor drawn; then come stones, level, score, bonus and
 * overlay, and finally a repaint that waits for paint.
 */
public class SpriteManager{
	
	private static final int MAX_OBJECTS = 100;
	protected static final int LAYER_COUNT = 4;
	
	private GameObject[] objects;
	private int count;
	private GameCanvas canvas;
	
	public SpriteManager(GameCanvas canvas){
		objects = new GameObject[MAX_OBJECTS];
		this.canvas = canvas;
		count = 0;
		for(int i = 0;i < MAX_OBJECTS;i++){
			objects[i] = null;
		}
	}
	
	public void add(GameObject object){
		object.manager = this;
		for(int i = 0;i < MAX_OBJECTS;i++){
			if(objects[i] == null){
				objects[i] = object;
				count++;
				return;
			}
		}
	}
	
	public void clear(){
		int i = 0;
		int clearCount = 0;
		while(i < MAX_OBJECTS && clearCount < count){
			if(objects[i] != null){
				objects[i] = null;
				clearCount++;
			}
			i++;
		}
		count = 0;
	}
	
	public void remove(GameObject object){
		for(int i = 0;i < MAX_OBJECTS;i++){
			if(objects[i] == object){
				objects[i] = null;
				count--;
				return;
			}
		}
	}
	
	public void renderFrame() {
		canvas.drawBackground();
		canvas.drawAnimation();
		
		for(int layer = 1;layer < LAYER_COUNT;layer++){
			for(int i = 0;i < MAX_OBJECTS;i++){
				if(objects[i] == null)
					continue;
				if(objects[i].layer != layer)
					continue;
				
				int result = objects[i].update();
				switch(result){
					case 0:
						canvas.drawObject(objects[i]);
						break;
				}
			}
		}
		
		canvas.drawStones();
		canvas.drawLevel();
		canvas.drawNumber(80, 0);
		canvas.drawBonus();
		canvas.drawOverlay();
	
		canvas.repaint();
		canvas.serviceRepaints();
	}
}
