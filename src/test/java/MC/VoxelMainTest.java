package MC;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Runs the real program. After each frame is drawn, the frame's check runs on the loop's thread;
 * when it returns true, the window closes and the loop is left.
 */
public class VoxelMainTest {
	interface Frame{
		boolean check(VoxelMain m,int n) throws Exception;
	}
	static Frame frame;
	static class Done extends RuntimeException{
	}
	// The constructor never returns, so this class can't rely on field initialisers.
	static class Run extends VoxelMain{
		int n;
		public void drawScreen(){
			super.drawScreen();
			boolean done;
			try{
				done = frame.check(this,n++);
			}catch(Exception e){
				throw new RuntimeException(e);
			}
			if(done){
				SwingUtilities.getWindowAncestor(canvas).dispose();
				throw new Done();
			}
		}
	}
	static void run(Frame f){
		frame = f;
		try{
			new Run();
		}catch(Done d){
		}
	}
	static void mouse(VoxelMain m,int id,int x,int y){
		m.canvas.dispatchEvent(new MouseEvent(m.canvas,id,0,0,x,y,1,false));
	}

	@Test
	public void drawsShadedSurface(){
		run((m,n)->{
			if(n<3)return false;
			assertTrue(m.shape.faces.length>0);
			int shaded = 0;
			for(int y=0;y<m.screenH;y++){
				for(int x=0;x<m.screenW;x++){
					if(m.image.getRGB(x,y)!=Color.lightGray.getRGB())shaded++;
				}
			}
			assertTrue(shaded>1000);
			return true;
		});
	}

	@Test
	public void spanStopsAtScreenEdge(){
		run((m,n)->{
			// Unturned, the left edge lies on x=0 and the spans run on past the right edge.
			m.phi = 0;
			m.rho = 0;
			Shape s = new Shape(){};
			s.vertices = new Vertex3D[]{new Vertex3D(-320,-320,0),new Vertex3D(-320,319,0),new Vertex3D(400,-320,0)};
			s.faces = new int[][]{{0,1,2}};
			s.normal();
			s.faceCOG();
			m.zBuffer(s);
			assertNotEquals(Color.lightGray.getRGB(),m.image.getRGB(m.screenW-1,0));
			return true;
		});
	}

	@Test
	public void dragTurnsFromPress(){
		run((m,n)->{
			mouse(m,MouseEvent.MOUSE_PRESSED,100,100);
			mouse(m,MouseEvent.MOUSE_DRAGGED,150,130);
			mouse(m,MouseEvent.MOUSE_RELEASED,150,130);
			double phi = m.phi,rho = m.rho;
			mouse(m,MouseEvent.MOUSE_PRESSED,300,200);
			mouse(m,MouseEvent.MOUSE_DRAGGED,310,205);
			assertEquals(10,Math.toDegrees(m.phi-phi),1e-9);
			assertEquals(-5,Math.toDegrees(m.rho-rho),1e-9);
			return true;
		});
	}

	@Test
	public void clickWritesShownSurface(){
		Vertex3D[][] v = new Vertex3D[1][];
		int[][][] f = new int[1][][];
		run((m,n)->{
			if(n==0){
				new File("out.obj").delete();
				mouse(m,MouseEvent.MOUSE_CLICKED,300,200);
				// The file is written by the loop after the frame, not by the handler.
				assertFalse(new File("out.obj").exists());
				v[0] = m.shape.vertices;
				f[0] = m.shape.faces;
				return false;
			}
			List<String> lines = Files.readAllLines(new File("out.obj").toPath());
			assertEquals(1+v[0].length+f[0].length,lines.size());
			for(int i=0;i<v[0].length;i++){
				String[] s = lines.get(1+i).split(" ");
				assertEquals("v",s[0]);
				assertEquals(v[0][i].x,Double.parseDouble(s[1]),1e-5);
				assertEquals(v[0][i].y,Double.parseDouble(s[2]),1e-5);
				assertEquals(v[0][i].z,Double.parseDouble(s[3]),1e-5);
			}
			for(int i=0;i<f[0].length;i++){
				assertEquals("f "+(f[0][i][0]+1)+" "+(f[0][i][1]+1)+" "+(f[0][i][2]+1),lines.get(1+v[0].length+i));
			}
			return true;
		});
	}
}
