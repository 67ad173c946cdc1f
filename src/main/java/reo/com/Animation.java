/*
 * Loads a packed animation from a raw resource and draws its frames on an Android canvas. read
 * parses three counts, then module sizes, per-frame sprite entries and per-action page lists.
 * Callers keep an int state array indexed by FRAME_ID, ACTION_ID, PAGE_ID and DELAY_COUNT, and
 * nextFrame advances it. drawFrame turns each sprite of a frame into a drawRegion call with a
 * rotate or mirror transform, and records the smallest left and top drawn so far.
 */
package reo.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

public class Animation
{  
    public static final int BYTE=0,SHORT=1,INT=2;
    private short[][] acts;
    private byte[] frmN;
    private byte[] mechModel;
    public String file;
    private short[] mods;
    private short[][] frms;
    private String[] names;
    public Bitmap[] use_img;
    public static final int FRAME_ID=0,ACTION_ID=1,PAGE_ID=2;
    public static final int TRANS_NONE=0, TRANS_MIRROR_ROT180=1,TRANS_MIRROR=2,TRANS_ROT180=3,TRANS_MIRROR_ROT270=4,TRANS_ROT90=5,TRANS_ROT270=6,TRANS_MIRROR_ROT90=7;
	public static final int DELAY_COUNT=3, BOX_L=0, BOX_T=1, BOX_R=2, BOX_B=3;
	public static final byte EXTEND_PER_MODULE=5,EXTEND_PER_ACTION=2,EXTEND_PER_ATTBOX=4,EXTEND_PER_COLBOX=4,EXTEND_PER_SPRITE=4,EXTEND_PER_MECH_MODULE=4;
    public int modNum;
    /**
     * scale is copied from Main.scale when the object is built; left and top start at 999 and are
     * only ever lowered, never reset.
     */
    double scale=Main.scale;
    float left=999,top=999;

	public void read2(String file, Context ct)
	{
		// For "hero" this loads "hero_anm", then one bitmap per module named "hero_img_0" up to
		// "hero_img_(modNum-1)".
		read(file + "_anm", ct);
		use_img = new Bitmap[modNum];
		for (int i=0; i<modNum; i++)
		use_img[i] = Main.loadi(file+"_img_"+i);
	}
	
	public void read(String file, Bitmap[] img, Context ct)
	{
		read(file, ct);
		use_img=img;
	}
	
	public void setImg(Bitmap[] img)
	{
		use_img=img;
	}
	
    public void read(String file, Context ct)
	{
		try
		{
			System.out.println(file);
			this.file=file;
            
			// The resource name is looked up in the raw folder of Main.packageName, and
			// DataInputStream reads every value big-endian.
			DataInputStream dis=new DataInputStream(ct.getResources().openRawResource(ct.getResources().getIdentifier(file, "raw", Main.packageName)));
			
			int modNum=read(dis,SHORT,true);			//Give the number of modules to Module Number
			this.modNum=modNum;
			int frmNum=read(dis,SHORT,true);	    	//number of frames
			int actNum=read(dis,SHORT,true);			//number of actions
			
			int i,j;

			/**
			 * Module data: four shorts per module.
			 */
						
			mods=new short[modNum*4];
			// drawFrame reads offsets 2 and 3 of each four-short group as the module's width and
			// height, indexing the group by module<<2.
			for(i=0;i<modNum*4;i++)//fetch the mod data
				mods[i]=(short)read(dis,SHORT,true);
			
			/**
			 * Frame details.
			 */
            
			frms=new short[frmNum][];
			for(i=0;i<frmNum;i++)
			{
				int sptNum=read(dis,SHORT,true);
				frms[i]=new short[sptNum*EXTEND_PER_SPRITE];

				// Each sprite takes four slots: an unsigned flags byte where j%4 is 0, then signed
				// shorts for module index, x offset and y offset.
				for(j=0;j<sptNum*EXTEND_PER_SPRITE;j++)
					if((j%4)==0)
						frms[i][j]=(short)read(dis,BYTE,true);
					else
						frms[i][j]=(short)read(dis,SHORT,false);
			}
			
			/**
			 * Action details.
			 */
			
			acts=new short[actNum][];
			frmN=new byte[actNum];
			
			for(i=0;i<actNum;i++)
			{
				int pageNum=read(dis,SHORT,false);
				frmN[i]=(byte)pageNum;
				acts[i]=new short[pageNum*EXTEND_PER_ACTION];
				for(j=0;j<pageNum;j++)
				{
					// Each page takes two slots: the frame index at the even slot and the delay in
					// ticks at the odd slot.
					acts[i][j*2]=(short)read(dis,SHORT,false);
					acts[i][j*2+1]=(short)read(dis,BYTE,false);
				}
			}
			
			dis.close();
			System.gc();
		}
		catch(IOException ie)
		{}
	}

	/**
	 * With unsigned, byte 0xFF reads as 255, and as -1 without it. INT ignores
	 * the flag.
	 */
	private static int read(DataInputStream dis,int type,boolean unsigned)throws IOException
	{
		return type==BYTE?unsigned?dis.readUnsignedByte():dis.readByte():
			type==SHORT?unsigned?dis.readUnsignedShort():dis.readShort():
					dis.readInt();
    }//end Read()

	/**
	 * Reads the frame index from page i's even slot, masked to 0..255.
	 */
	protected int getFrame(int id, int i){return acts[id][i<<1]&0xff;}

	/**
	 * Advances the action state (frame, action, page, delay count) by one tick.
	 * Returns true when a non-cycling action has reached its last page.
	 */
	protected boolean nextFrame(int[] state, boolean cycle)
	{
		boolean ended=false;
		state[DELAY_COUNT]++;
		// The index works out to PAGE_ID*2+1, the page's delay slot; with delay 3 the first two
		// calls return false and the third moves to the next page.
		if(state[DELAY_COUNT]<acts[state[ACTION_ID]][(state[PAGE_ID]<<1)+DELAY_COUNT-2])return false;
		state[PAGE_ID]++;
		// Past the last page a cycling action wraps to 0, while a non-cycling one stays on its
		// last page and reports true each time the delay elapses again.
		if(state[PAGE_ID]>frmN[state[ACTION_ID]]-1)
		{
			if(cycle)state[PAGE_ID]=0;
			else {state[PAGE_ID]--;
			ended=true;}
		}
		state[FRAME_ID]=getFrame(state[ACTION_ID],state[PAGE_ID]);
		state[DELAY_COUNT]=0;
			
		return ended;
	}
	
	/**
	 * Each transform rotates and/or mirrors the canvas about the destination point, and ix/iy
	 * shift the origin by width or height so the turned image still lands on that point; bitmap
	 * pixel (x_src, y_src) lines up with the clip's corner.
	 */
	public void drawRegion(Canvas canvas,Paint paint, Bitmap img, float x_src, float y_src,  
			float width, float height, int transform,  
			float x_dest, float y_dest, int anchor) 
	{
		// save and restore keep this call's transform and clip from reaching later drawing.
		canvas.save();
		float ix=0,iy=0;
		switch(transform){
		case TRANS_ROT180:
			canvas.rotate(180, x_dest, y_dest);
			iy=height;
			ix=width;
			break;
		case TRANS_ROT270:
			canvas.rotate(270, x_dest, y_dest);
			ix=width;
			break;
		case TRANS_ROT90:
			canvas.rotate(90, x_dest, y_dest);
			iy=height;
			break;
		case TRANS_MIRROR_ROT180:
			canvas.scale(-1,1,x_dest,y_dest);
			canvas.rotate(180, x_dest, y_dest);
			iy=height;
			break;
		case TRANS_MIRROR_ROT270:
			canvas.scale(-1,1,x_dest,y_dest);
			canvas.rotate(90, x_dest, y_dest);
			break;
		case TRANS_MIRROR_ROT90:
			canvas.scale(-1,1,x_dest,y_dest);
			canvas.rotate(270, x_dest, y_dest);
			ix=width;
			iy=height;
			break;
		case TRANS_MIRROR:
			canvas.scale(-1,1,x_dest,y_dest);
			ix=width;
			break;
		case TRANS_NONE:
			break;
	}
	canvas.clipRect(x_dest-ix,y_dest-iy,x_dest-ix+width,y_dest-iy+height);
	canvas.drawBitmap(img, x_dest-ix-x_src, y_dest-iy-y_src, paint);
	canvas.restore();
	
    }
	
	protected void drawFrame(Canvas gb, Paint paint, Bitmap[] img, float cx, float cy, int frm, boolean flpX, boolean flpY){        
		gb.getClipBounds();
		short[] s=frms[frm];
			
		for(int j=0;j<s.length;j+=4){
			int mId=s[j+1]<<2;
			int flags=s[j]&0xff;
			int wid=mods[mId+2];
			int ht=mods[mId+3];
			boolean flipx=flpX^((flags&1)!=0);
			boolean flipy=flpY^((flags&2)!=0);
			boolean rot90=(flags&4)!=0;
			// A flipped frame mirrors the offset around the centre, then subtracts the possibly
			// swapped width: with cx 100, offset 10, width 20 and scale 1, the sprite covers
			// 110..130 unflipped and 70..90 flipped.
			double dstX=flpX?cx-s[j+2]*scale:cx+s[j+2]*scale;
			double dstY=flpY?cy-s[j+3]*scale:cy+s[j+3]*scale;
			int tmpWid=rot90?ht:wid;
			int tmpHt=rot90?wid:ht;

			dstX-=flpX?tmpWid*scale:0;
			dstY-=flpY?tmpHt*scale:0;

			// Without rotation flipx gives 2 (TRANS_MIRROR), flipy gives 1 and both give 3
			// (TRANS_ROT180); with rotation and no flips it gives 5 (TRANS_ROT90).
			int dgflag=rot90?(flipy?2:0)+(flipx?0:1)+4:(flipx?2:0)+(flipy?1:0);

			// The whole bitmap for the module is drawn at its own size, not the size stored in
			// mods.
			drawRegion(gb,paint,img[s[j+1]],0,0,img[s[j+1]].getWidth(),img[s[j+1]].getHeight(),dgflag,(float)dstX,(float)dstY,0);
            
			if(this.left>dstX)this.left=(float)dstX;
			if(this.top>dstY)this.top=(float)dstY;
		}

	}
    
    protected float getLeft(){
    	return this.left;
    }
    
    protected float getTop(){
    	return this.top;
    }

	/**
	 * These getters hand out the live arrays, so changes a caller makes show up in this animation.
	 */
	protected short[][] getActs(){
		return acts;
	}

	protected byte[] getFrmNumber(){
		return frmN;
	}

	protected short[][] getFrms(){
		return frms;
	}

	protected byte[] getMechModel(){
		return mechModel;
	}

	protected short[] getMods(){
		return mods;
	}

}//end class Animation
