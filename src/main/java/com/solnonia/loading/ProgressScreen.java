/*
 * Turns unzip, download, copy and read progress callbacks into a status line and a bar fill, which
 * draw renders each frame on a black screen. updateProgress formats the current and total sizes in
 * MB or KB and appends a transfer speed. It refreshes that speed at most once a second, keeping
 * lastTime and lastBytes between calls. Until both icon and progressBar are set, draw shows only a
 * plain loading text.
 */
package com.solnonia.loading;

import android.graphics.Bitmap;

import com.cyvolia.kvm.engine.EngineDispatcher;
import com.cyvolia.kvm.engine.update.ProgressListener;
import com.cyvolia.kvm.engine.callback.DownloadFile;
import com.cyvolia.kvm.platform.Renderer;
import com.cyvolia.kvm.platform.SpriteImage;

public final class ProgressScreen implements ProgressListener {
	protected int current;
    protected String message;
    protected int total = 100;
    protected String[] dots = new String[] {".", "..", "...", "....", "....."};
    protected int dotTick = 0;
    protected int dotIndex = 0;
    
    /**
     * Truncates rather than rounds to two decimals: 1.239 becomes 1.23.
     */
    private static float roundTo2(float f) {
    	int n = (int)(f*100);
    	return n/100.00f;
    }
    Bitmap icon = null;
    SpriteImage progressBar = null;
    
    private void updateProgress(String msg, int cur,int tot) {
    	float maxSize = roundTo2(tot / 1024.0f / 1024.0f);
    	String maxSizeUnit;
    	float curSize;
    	// MB is used once the total reaches 0.01 MB (10486 bytes), and smaller totals are shown in
    	// KB; for example, 5,242,880 bytes shows as 5.0m.
    	if(maxSize > 0) {
    		maxSizeUnit = "m";
    		curSize = roundTo2(cur / 1024.0f / 1024.0f);
    	}else {
    		maxSizeUnit = "k";
    		maxSize = roundTo2(tot / 1024.0f);
    		curSize = roundTo2(cur / 1024.0f);
    	}
    	
    	long curTime = System.currentTimeMillis();
    	
    	// recompute the transfer speed at most once per second
    	if(this.lastTime == 0 || curTime - this.lastTime >= 1000) {
    		// The first call has no previous sample, so it counts every byte so far as one
    		// second's worth.
    		float secs = this.lastTime == 0 ? 1.0f : (curTime - this.lastTime) / 1000.0f;
    		// The int cast drops fractions, so below 1 MB/s this gives 0 and the KB branch is
    		// used; 3,000,000 bytes in 1.5 s gives 1.9, shown as 1 m.
    		this.speed = (int)roundTo2((cur - this.lastBytes) / 1024.00f /1024.00f / secs);
    		if(this.speed > 0) {
    			this.speedUnit = "m";
    		}else {
    			this.speed = (int)roundTo2((cur - this.lastBytes) / 1024.00f / secs);
    			this.speedUnit = "k";
    		}
    		this.lastBytes = cur;
    		this.lastTime = curTime;
    	}
    	// A speed of 0 leaves the speed part out of the message, and between refreshes the last
    	// computed speed is reused.
    	this.message = msg + curSize + maxSizeUnit + "/" + 
    	maxSize + maxSizeUnit + 
    	(this.speed == 0?"":" 速度" + this.speed + " " + this.speedUnit + "/秒");
        this.current = cur;
        this.total = tot;
    }

    @Override
    public final void onUnzipProgress(final int cur, final int tot) {
    	updateProgress("正在解压资源：",cur,tot);
    }

    @Override
    public final void onDownloadProgress(final DownloadFile task, final int cur, final int tot) {
        if (task.isInstallPackage()) {
            this.updateProgress("正在更新游戏安装包：", cur, tot);
        } else {
        	this.updateProgress("正在更新资源：",cur,tot );
		}
    }

    public final void draw(Renderer renderer) {
    	renderer.setColor(0);
        renderer.fillRect(0.0F, 0.0F, EngineDispatcher.getScreenWidth(), EngineDispatcher.getScreenHeight());
        if(this.icon == null || this.progressBar == null) {
        	renderer.setColor(0xFFFFFF);
		    renderer.drawText("正在加载中", EngineDispatcher.getLoadingX(), EngineDispatcher.getLoadingY(), 3);
        }else {
        	int x = EngineDispatcher.getLoadingX() - this.icon.getWidth()/2;
        	int y = EngineDispatcher.getLoadingY() - this.icon.getHeight()/2;
        	renderer.drawBitmap(icon, x, y);
        	
        	// A total of 0, as set by setMessage, skips the bar and avoids dividing by zero. The
        	// clip width is the filled share: a 400-wide bar at 30 of 120 shows 100 pixels.
        	if(this.total != 0) {
            	renderer.clipRect(x + 180,  y + 375, 
            			(int)((float) this.progressBar.getImageWidth() * this.current / this.total), this.progressBar.getImageHeight());
            	this.progressBar.drawFrame(renderer, x + 180, y + 375, 0);
            	renderer.clear();
        	}

	        if (this.message != null) {
	        	renderer.setColor(0xFFFFFF);
	        	renderer.drawText(this.message, EngineDispatcher.getLoadingX(), y + 410, 3);
	        }
	        
	        renderer.setColor(0xFFFFFF);
	        String tap = this.dots[this.dotIndex];
	        renderer.drawText(tap, EngineDispatcher.getLoadingX(), y + 450, 3);
	        // The dots advance one step every 5 draw calls and wrap after the fifth string.
	        if (++this.dotTick % 5 == 0) {
	            if (++this.dotIndex >= this.dots.length) {
	                this.dotIndex = 0;
	            }
	            this.dotTick = 0;
	        }
	        
        }
        
    	
    }

    public final void setMessage(String msg) {
        this.message = msg;
        this.total = 0;
    }

    @Override
    public final void onCopyProgress(int cur, int tot) {
    	updateProgress("正在拷贝资源：",cur,tot);
    }

	@Override
	public final void onReadProgress(final int cur, final int total) {
		// Shows raw counts only, without size units or speed.
		this.message = "正在读取资源："+cur+"/"+total;
		this.current = cur;
        this.total = total;
	}
	
	long lastTime = 0;
	int speed = 0;
	int lastBytes = 0;
	String speedUnit = "";
}
