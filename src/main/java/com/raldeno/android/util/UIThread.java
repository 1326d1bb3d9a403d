/*
 * Runs a drawing loop on its own thread for a ScratchView. While the running flag is set, each
 * pass locks the view's surface canvas, has the view draw onto it while holding the holder's lock,
 * then posts the canvas and sleeps 10 ms. Apart from drawing, it calls userScratched on the view
 * whenever more than 250 ms have passed since the last such call or since construction. Callers
 * set running to true before start and to false to end the loop.
 */
package com.raldeno.android.util;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.raldeno.android.views.ScratchView;

public class UIThread extends Thread {
	private ScratchView canvasView;
	/**
	 * Volatile so that a setRunning call from another thread is seen by the loop at its next
	 * check.
	 */
	private volatile boolean toRun = false;
	private SurfaceHolder surfaceHolder;
	private long time = 0;

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public UIThread(ScratchView canvasView) {
		this.canvasView = canvasView;
		time = System.currentTimeMillis();
		surfaceHolder = canvasView.getHolder();
	}

	public boolean isThreadRunning() {
		return toRun;
	}

	public void setRunning(boolean run) {
		toRun = run;
	}

	@Override
	public void run() {
		while (toRun) {
			Canvas c = null;
			try {
				c = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {
					if (canvasView != null && c != null) {
						canvasView.drawScratch(c);
					}
				}
			} finally {
				if (System.currentTimeMillis() - time > 250) {
					if (canvasView != null) {
						canvasView.userScratched();
					}
					time = System.currentTimeMillis();
				}
				if (c != null) {
					surfaceHolder.unlockCanvasAndPost(c);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
