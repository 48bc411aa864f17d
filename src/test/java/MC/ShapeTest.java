/*
 * Builds one right triangle in the z=0 plane and checks that normal and faceCOG give a unit z
 * normal and the centroid (1,1,0).
 */
package MC;

import static org.junit.Assert.*;

import org.junit.Test;

public class ShapeTest {
	@Test
	public void normalAndCentroidOfTriangle(){
		Shape s = new Shape(){};
		s.vertices = new Vertex3D[]{new Vertex3D(0,0,0),new Vertex3D(3,0,0),new Vertex3D(0,3,0)};
		s.faces = new int[][]{{0,1,2}};
		s.normal();
		s.faceCOG();
		assertEquals(0,s.normal[0].x,1e-12);
		assertEquals(0,s.normal[0].y,1e-12);
		// Only the size of z is checked, so either winding passes.
		assertEquals(1,Math.abs(s.normal[0].z),1e-12);
		assertEquals(1,s.fg[0].x,1e-12);
		assertEquals(1,s.fg[0].y,1e-12);
		assertEquals(0,s.fg[0].z,1e-12);
	}
}
