package MC;

/**
 * A pixel position on the screen.
 */
class Point2D {
	int x,y;
	Point2D(){
	}
	Point2D(int x,int y){
		this.x = x;this.y = y;
	}
}
