/*
 * Runs a three-dimensional Gray-Scott reaction-diffusion model on a cubic grid and shows a surface
 * of it in a Swing window, redrawing after every step. Each loop pass advances u and v, copies v
 * into the Voxel's field, clears voxel.vert, calls marchingCubes, and rasterizes the Voxel's faces
 * with a software z-buffer into an offscreen image that is then copied to the canvas. Mouse
 * handlers run on the AWT event thread and share only phi, rho and save with the loop;
 * viewTransform reads the angles on every call, so one frame can mix old and new values.
 */
package MC;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * The constructor runs the simulation loop and never returns. Dragging the mouse changes phi and
 * rho, which the next frame reads. A click saves the surface to out.obj after the next frame.
 */
public class VoxelMain implements MouseListener,MouseMotionListener{
	public int screenW = 640;
	public int screenH = 640;
	Canvas canvas;
	Graphics fg;
	Graphics bg;
	BufferedImage image;
	/**
	 * Indexed [y][x]; holds the largest transformed z drawn so far at each pixel.
	 */
	double[][] depthBuffer;//Zバッファ
	Shape shape;
	Shape shape2;
	double px=0,py=0;
	/**
	 * save, rho and phi are volatile because the mouse handlers write them on the event thread
	 * while the loop in the constructor reads them on the main thread.
	 */
	volatile boolean save;//クリックでout.objに書き出す
	volatile double rho = Math.PI/4;
	volatile double phi = Math.PI/3;
	/**
	 * Screen centre, (320,320) at the default size; viewTransform adds it to x and y so the
	 * rotated model sits in the middle of the window.
	 */
	Point2D o = new Point2D(screenW/2,screenH/2);
	/**
	 * Viewpoint on the z axis; shading measures face centroids against it, but no perspective
	 * divide uses it.
	 */
	Vertex3D vp = new Vertex3D(0,0,8000);
	double theta =0;
	/**
	 * Clamps to [0,1], the range the float Color constructor accepts; for example 1.46 becomes 1.0
	 * and -0.2 becomes 0.
	 */
	public float clip(float x){
    	float y = (x>0)?x:0;
    	y = (1.0f<y)?1.0f:y;
    	return y;
    }
	/**
	 * Rotates about the z axis by phi, then about the x axis by rho, then shifts x and y by o; z
	 * is kept for depth and there is no perspective, so screen position is just the rotated x and
	 * y. With phi = rho = 0, (1,0,0) maps to (321,320,0). The input vector is only read.
	 */
	public Vertex3D viewTransform(Vertex3D v){
		Vertex3D w = new Vertex3D();
		Vertex3D u = new Vertex3D();
		u.x = v.x;u.y = v.y;u.z = v.z;
		w.x = u.x * Math.cos(phi) - u.y *Math.sin(phi); 
		w.y = u.x * Math.sin(phi) + u.y *Math.cos(phi);
		w.z = u.z;
		u.x = w.x; u.y = w.y; u.z = w.z;
		w.x = u.x;
		w.y = u.y *Math.cos(rho) - u.z*Math.sin(rho); 
		w.z = u.y *Math.sin(rho) + u.z*Math.cos(rho);
		u.x = w.x; u.y = w.y; u.z = w.z;
		w.x = u.x+o.x;
		w.y = u.y+o.y;
		w.z = u.z;
		return w;
	}
	public void backFaceCulling(Shape shape){
		Vertex3D[] v = new Vertex3D[shape.vertices.length];
		for(int i=0;i<shape.vertices.length;i++){
				v[i] = viewTransform(shape.vertices[i]);
		}
		Point2D[] p = new Point2D[shape.vertices.length];
		for(int i=0;i<shape.vertices.length;i++){
			p[i] = new Point2D();
			p[i].x = (int)v[i].x;
			p[i].y = (int)v[i].y;
		}
		Vertex3D[] gv = new Vertex3D[shape.faces.length]; 
		Vertex3D[] nv = new Vertex3D[shape.faces.length]; 
		Vertex3D vpv = new Vertex3D();
		for(int i=0;i<shape.faces.length;i++){
			gv[i] = viewTransform(shape.fg[i]);
			nv[i] = viewTransform(shape.normal[i]);
			vpv.x = vp.x+o.x;
			vpv.y = vp.y+o.y;
			vpv.z = vp.z;
			Vertex3D v1 = new Vertex3D(gv[i].x-vpv.x,gv[i].y-vpv.y,gv[i].z-vpv.z);
			Vertex3D v2 = new Vertex3D(nv[i].x-o.x,nv[i].y-o.y,nv[i].z);
			double dot = (v1.x*v2.x+v1.y*v2.y+v1.z*v2.z); 
			float col = (float)(dot/(128*128)); 
			col = Math.abs(col);
			Color rgb = new Color(clip(col*3),clip(col*1),clip(col*2));
			int[] px = new int[shape.faces[i].length]; 
			int[] py = new int[shape.faces[i].length]; 
			for(int j=0;j<shape.faces[i].length;j++){
				int face = shape.faces[i][j];
				px[j] = p[face].x;
				py[j] = p[face].y;
			}
			bg.setColor(Color.black);
			bg.drawPolygon(px,py,shape.faces[0].length);
		}
	}
	/**
	 * Fills each face of shape by scan conversion with a depth test; it reads shape.fg and
	 * shape.normal at every face index, so both arrays must be at least as long as faces.
	 */
	public void zBuffer(Shape shape){
		for(int i=0;i<screenH;i++){
			for(int j=0;j<screenW;j++){
				// -1e30 lies below any real depth, so the first face to reach a pixel always wins;
				// larger z counts as nearer because the viewpoint sits at positive z.
				depthBuffer[i][j] = -1.e30;
			}
		}
		Vertex3D[] v = new Vertex3D[shape.vertices.length];
		for(int i=0;i<shape.vertices.length;i++){
				v[i] = viewTransform(shape.vertices[i]);
		}
		for(int j=0;j<shape.faces.length;j++){//ポリゴンごとにループ
			Vertex3D[] polygon = new Vertex3D[shape.faces[j].length];
			for(int i=0;i<shape.faces[j].length;i++){
					polygon[i] = v[shape.faces[j][i]];
			}
			Vertex3D[] gv = new Vertex3D[shape.faces.length]; 
			Vertex3D[] nv = new Vertex3D[shape.faces.length]; 
			Vertex3D vpv = new Vertex3D();
			gv[j] = viewTransform(shape.fg[j]);
			nv[j] = viewTransform(shape.normal[j]);
			vpv.x = vp.x+o.x;
			vpv.y = vp.y+o.y;
			vpv.z = vp.z;
			// Brightness is the absolute dot product of the rotated normal and the vector from
			// viewpoint to rotated centroid, divided by 16384. For a face at the origin facing +z,
			// v1 = (0,0,-8000), dot = -8000, col ≈ 0.488, giving colour (1.0, 0.488, 0.977).
			Vertex3D v1 = new Vertex3D(gv[j].x-vpv.x,gv[j].y-vpv.y,gv[j].z-vpv.z);
			// Subtracting o undoes the shift that viewTransform adds, leaving only the rotated
			// normal.
			Vertex3D v2 = new Vertex3D(nv[j].x-o.x,nv[j].y-o.y,nv[j].z);
			double dot = (v1.x*v2.x+v1.y*v2.y+v1.z*v2.z);
			float col = (float)(dot/(128*128)); 
			col = Math.abs(col);
			Color rgb = new Color(clip(col*3),clip(col*1),clip(col*2));
			bg.setColor(rgb);
			// top is the vertex with smallest y and bottom the one with largest; left and right
			// both start at top, then left walks forward through the vertex order and right
			// backward, each tracing one side of the outline.
			int top = 0;
			int bottom = 0;
			int left = 0;
			int right = 0;
			int n = polygon.length;
			for(int i=0;i<n;i++){
				if(polygon[top].y >polygon[i].y){
					top = i;
					left = i;
					right = i;
				}
					if(polygon[bottom].y < polygon[i].y){
					bottom = i;
				}
			}
			// Rows advance by 0.1 pixel, so each pixel row is sampled about ten times; thin faces
			// are still caught, at the cost of rewriting the same pixels.
			for(double y = polygon[top].y;y<polygon[bottom].y;y+=0.1){
				if(y<0)continue;
				if(y>screenH)continue;
				// Each side moves on by at most one vertex per step, once the row has passed that
				// side's next vertex.
				if(polygon[(left+1)%n].y <= y){
					left = (left+1)%n;
				}
				if(polygon[(right-1+polygon.length)%polygon.length].y <= y){
					right = (right-1+polygon.length)%polygon.length;
				}
				Vertex3D p0 = polygon[right];
				Vertex3D p1 = polygon[left];
				Vertex3D p2 = polygon[(left+1)%polygon.length];
				Vertex3D p3 = polygon[(right-1+polygon.length)%polygon.length];
				Vertex3D start = new Vertex3D();
				// Linear interpolation of x and z along edge p1 to p2 at height y; with p1.y = 0,
				// p2.y = 10 and y = 4 this gives 0.6·p1.x + 0.4·p2.x.
				start.x = ((p2.y - y)*p1.x + (y-p1.y)*p2.x)/(p2.y-p1.y);
				start.y = y;
				start.z = ((p2.y - y)*p1.z + (y-p1.y)*p2.z)/(p2.y-p1.y);
				Vertex3D end = new Vertex3D();
				end.x = ((p3.y - y)*p0.x + (y-p0.y)*p3.x)/(p3.y-p0.y);
				end.y = y;
				end.z = ((p3.y - y)*p0.z + (y-p0.y)*p3.z)/(p3.y-p0.y);
				// Swapped so the span runs left to right whichever side is which.
				if(start.x>end.x){
					Vertex3D w = start;
					start = end;
					end = w;
				}
				for(double x = start.x;x<end.x;x+=1.0){
					if(x<0)continue;
					if(x>=screenW)continue;
					if(y<0)continue;
					// Row screenH itself passes the earlier row check, so this guard keeps the
					// array and image index in range.
					if(y>=screenH)continue;
					Vertex3D q = new Vertex3D();
					q.x = x;
					q.y = y;
					q.z = ((end.x - x)*start.z + (x-start.x)*end.z)/(end.x-start.x);
					// Only a nearer point overwrites the colour, and its depth is stored so later
					// faces compare against it.
					if(depthBuffer[(int)y][(int)x]<q.z){
						image.setRGB((int)x,(int)y,rgb.getRGB());
						depthBuffer[(int)y][(int)x] = q.z;
					}
				}
			}
		}
	}
	/**
	 * Clears the offscreen image to light grey, rasterizes shape into it, then copies it to the
	 * canvas in one draw, so a half-drawn frame is not shown.
	 */
	public void drawScreen(){
		bg.setColor(Color.lightGray);
		bg.clearRect(0, 0, screenW, screenH);
		bg.fillRect(0, 0, screenW, screenH);
		zBuffer(shape);
		fg.drawImage(image, 0, 0, null);
	}

    public void writeOBJ()//ファイル書き出しメソッド
    {    
	try {
	    FileWriter fw = new FileWriter("out.obj");//書き出すファイル名
	    String str = "g shape\n";
	    fw.write(str);
	    for(int i=0;i<shape.vertices.length;i++){ 
		str = String.format("v %f %f %f\n",shape.vertices[i].x,shape.vertices[i].y,shape.vertices[i].z);
		fw.write(str);
	    }
	    for(int i=0;i<shape.faces.length;i++){ 
		// OBJ indices start at 1, hence the +1; only the first three indices of each face are
		// written, so every face is saved as a triangle.
		str = String.format("f %d %d %d\n",shape.faces[i][0]+1,shape.faces[i][1]+1,shape.faces[i][2]+1);
		fw.write(str);
	    }
	    
	    fw.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
    
    public void updateField(){
    	
    }
    
	public VoxelMain(){
		JFrame f = new JFrame();
		f.setTitle("Render test");
		f.setBounds(200,200,screenW,screenH);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		canvas = new Canvas();
		canvas.setSize(screenW,screenH);
		f.add(canvas);
		canvas.setPreferredSize(new Dimension(screenW,screenH));
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
		f.pack();
		f.setVisible(true);
		
		// Created after setVisible, since createImage returns null for a component that is not yet
		// displayable.
		image = (BufferedImage) canvas.createImage(screenW,screenH);
		fg = canvas.getGraphics();
		bg = image.getGraphics();
		
		depthBuffer = new double[screenH][screenW];//Zバッファ初期化
		Voxel voxel = new Voxel();
		voxel.marchingCubes();
		shape = voxel;
		double t = 0,dt = 1;
		double dx = 0.01;
		// With dt = 1 and dx2 = 1e-4, Du·dt/dx2 = 0.1 and Dv·dt/dx2 = 0.05, both under the 1/6
		// limit for explicit diffusion over six neighbours.
		double dx2 = dx*dx;
		double Du = 0.00001;
		double Dv = 0.000005;
		double fd = 0.03;
		double kl = 0.062;
		double u[][][] = new double[voxel.fieldSize][voxel.fieldSize][voxel.fieldSize];
		double v[][][] = new double[voxel.fieldSize][voxel.fieldSize][voxel.fieldSize];
		double u1[][][] = new double[voxel.fieldSize][voxel.fieldSize][voxel.fieldSize];
		double v1[][][] = new double[voxel.fieldSize][voxel.fieldSize][voxel.fieldSize];
		
		for(int i=0;i<voxel.fieldSize;i++){
			for(int j=0;j<voxel.fieldSize;j++){
				for(int k=0;k<voxel.fieldSize;k++){
					// u = 1, v = 0 makes both time derivatives zero, so the grid stays still
					// except where seeded.
					u[i][j][k] = 1.0;
					v[i][j][k] = 0.0;
				}
			}
		}
		// Seeds an 11×11×11 cube around the centre, adding the same random offset in [0,0.1) to u
		// and v of each cell; fieldSize must be at least 11 for these indices to stay in bounds.
		for(int i=-5;i<=5;i++){
			for(int j=-5;j<=5;j++){
				for(int k=-5;k<=5;k++){
				double r = Math.random()*0.1;
					u[voxel.fieldSize/2+i][voxel.fieldSize/2+j][voxel.fieldSize/2+k] = 0.5+r;
					v[voxel.fieldSize/2+i][voxel.fieldSize/2+j][voxel.fieldSize/2+k] = 0.25+r;
				}
			}
		}
		while(true)
		{
			//反応拡散方程式（Gray-Scott）の時間発展
			for(int k=1;k<voxel.fieldSize-1;k++){
				for(int j=1;j<voxel.fieldSize-1;j++){
					for(int i=1;i<voxel.fieldSize-1;i++){
						// Six-neighbour Laplacian; this pass reads only u and v and writes only u1
						// and v1, so every cell sees its neighbours from the previous step.
						double lu = (u[k+1][j][i]+u[k-1][j][i]+u[k][j+1][i]+u[k][j-1][i]+u[k][j][i+1]+u[k][j][i-1]-6*u[k][j][i])/dx2;
						double lv = (v[k+1][j][i]+v[k-1][j][i]+v[k][j+1][i]+v[k][j-1][i]+v[k][j][i+1]+v[k][j][i-1]-6*v[k][j][i])/dx2;
						double dudt = Du * lu - u[k][j][i]*v[k][j][i]*v[k][j][i] +fd*(1-u[k][j][i]);
						double dvdt = Dv * lv + u[k][j][i]*v[k][j][i]*v[k][j][i] -(fd+kl)*v[k][j][i];
						u1[k][j][i] = u[k][j][i] + dudt*dt;
						v1[k][j][i] = v[k][j][i] + dvdt*dt;
					}
				}
			}
			// Only interior cells are copied; voxel.field receives v, and its outer layers are not
			// written here.
			for(int k=1;k<voxel.fieldSize-1;k++){
				for(int j=1;j<voxel.fieldSize-1;j++){
					for(int i=1;i<voxel.fieldSize-1;i++){
						u[k][j][i] = u1[k][j][i];
						v[k][j][i] = v1[k][j][i];
						voxel.field[k][j][i] = v[k][j][i];
					}
				}
			}
			//周期境界条件
			for(int i=1;i<voxel.fieldSize;i++){
				for(int j=1;j<voxel.fieldSize;j++){
					// Each outer layer takes the value of the interior layer next to the opposite
					// face, so the grid wraps around in all three directions.
					u[i][0][j] = u[i][voxel.fieldSize-2][j];
					u[i][voxel.fieldSize-1][j] = u[i][1][j];
					
					u[0][i][j] = u[voxel.fieldSize-2][i][j];
					u[voxel.fieldSize-1][i][j] = u[1][i][j];
					
					u[i][j][0] = u[i][j][voxel.fieldSize-2];
					u[i][j][voxel.fieldSize-1] = u[i][j][1];
					
					v[i][0][j] = v[i][voxel.fieldSize-2][j];
					v[i][voxel.fieldSize-1][j] = v[i][1][j];
					
					v[0][i][j] = v[voxel.fieldSize-2][i][j];
					v[voxel.fieldSize-1][i][j] = v[1][i][j];
					
					v[i][j][0] = v[i][j][voxel.fieldSize-2];
					v[i][j][voxel.fieldSize-1] = v[i][j][1];
				}
			}
			voxel.vert.clear();
			voxel.marchingCubes();
			drawScreen();
			// A click only asks for the save, so the file holds the surface of one step.
			if(save){
				save = false;
				writeOBJ();
			}
			// Drawn straight on the canvas after the image copy, so the next frame's copy covers
			// it.
			fg.setColor(Color.black);
			fg.drawString("t="+Double.toString(t), 50, 50);
			t += dt;
		}
	}
	public static void main(String[] args){
		new VoxelMain();
	}
	public void mouseClicked(MouseEvent e){
		save = true;
	}
	public void mouseEntered(MouseEvent e){	
	}
	public void mouseExited(MouseEvent e){	
	}
	public void mousePressed(MouseEvent e){
		// Records the press point that the first drag measures from.
		px = e.getX();
		py = e.getY();
	}
	public void mouseDragged(MouseEvent e){
		Point p = e.getPoint();
		// One degree per pixel dragged, measured from the press or the last drag event.
		phi += (p.x - px)*Math.PI/180.0;
		rho -= (p.y - py)*Math.PI/180.0;
		px = p.x;
		py = p.y;
	}
	public void mouseReleased(MouseEvent e){	
	}
	public void mouseMoved(MouseEvent e){
	}
}
