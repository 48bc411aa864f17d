/*
 * Holds a polygon mesh as an array of vertices plus faces that list vertex indices, and derives
 * per-face unit normals and centroids into arrays indexed like faces. Both methods read vertices
 * and faces, so those must be set before either is called.
 */
package MC;

abstract class Shape {
	Vertex3D[] vertices;//頂点位置
	int[][] faces;//面（polygon）
	Vertex3D[] normal;//面法線ベクトル 
    Vertex3D[] fg;//面の重心
    /**
     * Uses only the first three vertices of each face: the normal is (P0-P1)×(P0-P2) scaled to
     * length 1, so its direction follows the face's winding order.
     */
    public void normal(){//面法線ベクトル
	       normal = new Vertex3D[faces.length];
		for(int i=0;i<faces.length;i++){
		    Vertex3D v1 = new Vertex3D();
		    Vertex3D v2 = new Vertex3D();
		    v1.x = vertices[faces[i][0]].x - vertices[faces[i][2]].x;
		    v1.y = vertices[faces[i][0]].y - vertices[faces[i][2]].y;
		    v1.z = vertices[faces[i][0]].z - vertices[faces[i][2]].z;
		    v2.x = vertices[faces[i][0]].x - vertices[faces[i][1]].x;
		    v2.y = vertices[faces[i][0]].y - vertices[faces[i][1]].y;
		    v2.z = vertices[faces[i][0]].z - vertices[faces[i][1]].z;
		    normal[i] = new Vertex3D(v1.z *v2.y-v2.z*v1.y,v1.x *v2.z-v2.x*v1.z,v1.y*v2.x-v2.y*v1.x);
		    double norm = Math.sqrt(normal[i].x*normal[i].x + normal[i].y*normal[i].y + normal[i].z*normal[i].z);
		    normal[i].x /= norm;
		    normal[i].y /= norm;
		    normal[i].z /= norm;
		}
    }
    
    /**
     * Averages every vertex of the face, so faces of any length work; a triangle gets the mean of
     * its three corners.
     */
    public void faceCOG(){//重心
	fg = new Vertex3D[faces.length];
	for(int i=0;i<faces.length;i++){
	    fg[i] = new Vertex3D();
	    for(int j=0;j<faces[i].length;j++){
		fg[i].x += vertices[faces[i][j]].x;
		fg[i].y += vertices[faces[i][j]].y;
		fg[i].z += vertices[faces[i][j]].z;
	    }
	    fg[i].x /= faces[i].length;
	    fg[i].y /= faces[i].length;
	    fg[i].z /= faces[i].length;
	}
    }
}
