/*
 * Runs marching cubes on a sphere-shaped field and on an untouched field, checking for a closed
 * mesh near the radius and for no faces.
 */
package MC;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class VoxelTest {
	static String key(Vertex3D p){
		// Rounding to thousandths lets vertices shared by neighbouring triangles match despite
		// floating-point noise.
		return Math.round(p.x*1000)+" "+Math.round(p.y*1000)+" "+Math.round(p.z*1000);
	}

	@Test
	public void sphereGivesClosedSurface(){
		Voxel v = new Voxel();
		double c = (v.fieldSize-1)/2.0,r = 10;
		for(int i=0;i<v.fieldSize;i++){
			for(int j=0;j<v.fieldSize;j++){
				for(int k=0;k<v.fieldSize;k++){
					double d = Math.sqrt((i-c)*(i-c)+(j-c)*(j-c)+(k-c)*(k-c));
					// Exceeds iso only where d<r, e.g. d=9 gives iso+1.
					v.field[i][j][k] = Math.max(0,v.iso+r-d);
				}
			}
		}
		v.marchingCubes();
		assertTrue(v.faces.length>100);
		assertEquals(v.faces.length,v.normal.length);
		assertEquals(v.faces.length,v.fg.length);
		Map<String,Integer> edges = new HashMap<String,Integer>();
		for(int[] f:v.faces){
			for(int j=0;j<3;j++){
				String a = key(v.vertices[f[j]]),b = key(v.vertices[f[(j+1)%3]]);
				edges.merge(a.compareTo(b)<0?a+"|"+b:b+"|"+a,1,Integer::sum);
			}
		}
		// In a closed surface every edge is shared by exactly two triangles.
		for(int n:edges.values())assertEquals(2,n);
		for(Vertex3D p:v.vertices){
			// Each vertex's distance divided by scale must lie within one unit of r.
			assertEquals(r,Math.sqrt(p.x*p.x+p.y*p.y+p.z*p.z)/v.scale,1);
		}
	}

	@Test
	public void emptyFieldGivesNoFaces(){
		Voxel v = new Voxel();
		v.marchingCubes();
		assertEquals(0,v.faces.length);
	}
}
