/*
 * Angle and collision helpers in degrees, using screen headings where 0 points up (negative y), 90
 * right and 180 down. Every turn is normalised into (-180, 180] by getDegree180. getTurnDegree
 * turns a direction vector into such a heading and subtracts the current heading, optionally
 * clamping the step to maxTurnDegree. getTurnPoint and getRotatingFrame rotate offsets in the same
 * convention, and isCollided tests a point against a polygon given as parallel x and y arrays.
 */
package reo.com;

import android.graphics.RectF;

public class MyMath {
	/**
	 * Rotates offset (px, py) clockwise by degree around (x1, y1) by adding degree to the offset's
	 * heading and rebuilding it from its length. Offset (10, 0) turned by 90 gives (x1, y1+10).
	 */
	public static float[] getTurnPoint(float x1,float y1,float px,float py,double degree){
		float[] p=new float[2];
		double d1=MyMath.getTurnDegree(0, 0, 0, px, py);//角度
		double d2=d1+degree;
		double x=Math.sqrt(px*px+py*py)*Math.sin(Math.PI*d2/180);
		double y=Math.sqrt(px*px+py*py)*Math.cos(Math.PI*d2/180);
		p[0]=(float) (x1+x);
		p[1]=(float) (y1-y);
		return p;
	}
	public static double getDegree(float x1,float y1,float x2,float y2){
		return MyMath.getTurnDegree(x1, y1, 0, x2, y2);
	}
	/**
	 * A leftward vector gives atan2 of 180, so 270, which normalises to -90.
	 */
	public static double getTurnDegree(float startX,float startY,double startDegree,float endX,float endY){
		float x=endX-startX;
		float y=endY-startY;
		double degree2;
		// Equal points have no direction, so 0 is returned.
		if(startX==endX&&startY==endY)
			return 0;
		// A vertical vector is handled apart from atan2: pointing up gives 0 and pointing down
		// gives 180.
		if(endX==startX)
			if(startY>endY)
				degree2=0;
			else
				degree2=180;
		else degree2=(90+180*Math.atan2(y,x)/Math.PI);
		return MyMath.getDegree180(degree2-startDegree);
	}
	public static double getTurnDegree(float startX,float startY,double startDegree,float endX,float endY,double maxTurnDegree){
		float x=endX-startX;
		float y=endY-startY;
		double degree2;
		if(startX==endX&&startY==endY)
			return 0;
		if(endX==startX)
			if(startY>endY)
				degree2=0;
			else
				degree2=180;
		else degree2=(90+180*Math.atan2(y,x)/Math.PI);
		return MyMath.getTurnDegree(startDegree, degree2, maxTurnDegree);
	}
	/**
	 * Signed shortest turn from degree1 to degree2. From 170 to -170, the raw -340 normalises to
	 * 20.
	 */
	public static double getTurnDegree(double degree1,double degree2){
		if(degree1==degree2)
			return 0;
		return MyMath.getDegree180(degree2-degree1);
	}
	/**
	 * Clamps the turn to ±maxTurnDegree: a 20-degree turn with a limit of 5 returns 5.
	 */
	public static double getTurnDegree(double degree1,double degree2,double maxTurnDegree){
		double deg1=MyMath.getTurnDegree(degree1, degree2);
		if(Math.abs(deg1)>maxTurnDegree){
			if(deg1>0)
				deg1=maxTurnDegree;
			else
				deg1=-maxTurnDegree;
		}
		return deg1;
	}
	public static int getPlusOrMinus(double a){
		// Zero counts as positive.
		if(a>=0)
				return 1;
		return -1;
	}
	public static double getDegree180(double d){
		// Java's % keeps the dividend's sign, so d first falls in (-360, 360) and the two checks
		// fold it into (-180, 180]. For example, 540 becomes 180 and -190 becomes 170.
		d=d%360;
		if(d>180)
			d=d-360;
		if(d<=-180)
			d=d+360;
		return d;
	}

	
	/**
	 * After a bounding-box reject, each edge's normal serves as an axis. The point fails if its
	 * projection lies outside the vertices' projected range on any axis. Both arrays must be
	 * non-empty and of equal length, and for a convex polygon with vertices in order this matches
	 * containment.
	 */
	public static boolean isCollided(float px,float py,float[] psx,float[] psy){
		float[] m;
		m=MyMath.MinAndMax(psx);
		if(px<m[0]||px>m[1])
			return false;
		m=MyMath.MinAndMax(psy);
		if(py<m[0]||py>m[1])
			return false;
		
		double degreeP=MyMath.getDegree(0, 0,px, py);
		double[] degreeS=new double[psx.length];
		float[] y=new float[psx.length];
		double[] r1=new double[psx.length];
		double r2=Math.sqrt(px*px+py*py);
		// Each vertex is stored as a length and heading from the origin, so its projection is
		// r·sin(heading − edge heading).
		for(int j=0;j<psx.length;j++){
			r1[j]=Math.sqrt(psx[j]*psx[j]+psy[j]*psy[j]);
			degreeS[j]=MyMath.getDegree(0, 0, psx[j], psy[j]);
		}
		double degree;
		// project the polygon and the point onto the normal of each edge
		for(int i=0;i<psx.length;i++){
			if(i<psx.length-1)
				degree=MyMath.getDegree(psx[i], psy[i],psx[i+1], psy[i+1]);
			else
				degree=MyMath.getDegree(psx[i], psy[i],psx[0], psy[0]);
			for(int j=0;j<psx.length;j++) 
				y[j]=(float) (r1[j]*(Math.sin(Math.PI*(degreeS[j]-degree)
							/180)));
			
			m=MyMath.MinAndMax(y);
			// y[0] is reused for the point's projection because the vertex range m has already
			// been taken from y.
			y[0]=(float) (r2*(Math.sin(Math.PI*(degreeP-degree)
							/180)));//P
			if(y[0]<m[0]||y[0]>m[1])
				return false;
		}
		return true;
		
	}

	
	public static boolean isCollided(RectF rect1,RectF rect2){
		// Strict comparisons mean rectangles that only touch along an edge count as collided.
		if(rect1.left>rect2.right||rect2.left>rect1.right||rect1.top>rect2.bottom||rect2.top>rect1.bottom)
			return false;
		return true;
	}

	/**
	 * Returns {min, max}. An empty array throws, because n[0] is read first.
	 */
	public static float[] MinAndMax(float[] n){
		float[] m=new float[]{n[0],n[0]};
		for(int i=1;i<n.length;i++){
			if(n[i]<m[0])
				m[0]=n[i];
			if(n[i]>m[1])
				m[1]=n[i];
		}
		return m;
	}

	/**
	 * Rotates every vertex about the origin. Row 0 holds the new x values and row 1 the y values,
	 * matching isCollided's parallel arrays.
	 */
	public static float[][] getRotatingFrame(float[] x,float[] y,double degree){
		float[][] n=new float[2][x.length];
		float[] m;
		for(int i=0;i<x.length;i++){
			m=MyMath.getTurnPoint(0, 0, x[i], y[i], degree);
			n[0][i]=m[0];
			n[1][i]=m[1];
		}
		return n;
	}
		
}
