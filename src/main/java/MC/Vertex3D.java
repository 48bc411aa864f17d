package MC;

/**
 * A point or a direction in 3D.
 */
class Vertex3D {
	double x,y,z;
	Vertex3D(){
	}
	Vertex3D(double x,double y,double z){
		this.x = x;this.y = y;this.z = z;
	}
}
