/*
 * Sends page touch gestures to the first registered handler that accepts the touched region.
 * onTouchDown must run first. It finds the region under the point, asks each process in
 * registration order to accept it, and stores both as the active state that onTap and onTouchMove
 * use. Every call returns false unless the area list reports an active area.
 */
package format.epub.action;

import android.content.Context;
import android.graphics.PointF;

import format.epub.view.ZLTextElementAreaArrayList;
import format.epub.view.ZLTextElementRegion;

import java.util.ArrayList;
import java.util.List;

public class QEPubPageActionManager {
    private final List<IElementRegionActionProcess> processes = new ArrayList<IElementRegionActionProcess>();
	
    /**
     * Set only by onTouchDown; taps and moves do not clear them, so they last until the next down.
     */
    private ZLTextElementRegion activeRegion;
    private IElementRegionActionProcess activeProcess;
    private float downX = 0;
    private float downY = 0;
    
    public void addProcess(IElementRegionActionProcess process) {
        processes.add(process);
    }
    

    /**
     * Hit testing is not redone here; the tap goes to whatever handler the last down selected.
     */
    public boolean onTap(float x, float y, ZLTextElementAreaArrayList areaArrayList) {
        if(areaArrayList != null && areaArrayList.isHaveActiveArea()) {
	        if(activeRegion != null && activeProcess != null) {
	        	dispatchTap(x,y);
	        	return true;
	        }
        }
        return false;
	}
    
    
    public boolean hasActiveRegion(float x, float y, ZLTextElementAreaArrayList areaArrayList) {
        if(areaArrayList != null && areaArrayList.isHaveActiveArea()) {
            if(activeRegion != null) { return true; }
        }
        return false;
    }
    
    public boolean onTouchDown(float x, float y, ZLTextElementAreaArrayList areaArrayList) {
    	if(areaArrayList != null && areaArrayList.isHaveActiveArea()) {
    		downX = x;
    		downY = y;
    		
			// Clears the old handler first, so a down that finds no accepting handler leaves
			// activeProcess null while activeRegion may stay set; hasActiveRegion then returns
			// true but onTap returns false.
			activeProcess = null;
			activeRegion = findRegion(areaArrayList,x, y);
			if(activeRegion != null) {
				
				for (IElementRegionActionProcess action : processes) {
					// The first handler that accepts wins, so the order of addProcess calls sets
					// priority.
					if (action.accept(activeRegion)) {
						activeProcess = action;
						return true;
					}
				}
			}
    	}
    	return false;
    }
    
    public boolean onTouchMove(PointF pointF, ZLTextElementAreaArrayList areaArrayList, Context context) {
    	if(areaArrayList != null && areaArrayList.isHaveActiveArea()) {
	    	if(activeRegion == null || activeProcess == null) {
	    		return false;
	    	}
	    	
	    	float x = pointF.x;
	    	float y = pointF.y;
	    	// Deltas are measured from the last reference point, which is reset after each
	    	// dispatch. Example: down at (100,200) and a move to (130,190) give 30 and -10; a next
	    	// move to (140,190) gives 10 and 0.
	    	int sX = (int) (x - downX);
	    	int sY = (int) (y - downY);
	    	if (activeProcess.canMove(activeRegion)) {
            	dispatchMove(pointF.x, pointF.y, sX, sY);
            	this.downX = pointF.x;
            	this.downY = pointF.y;
            	return true;
        	}
    	}
    	return false;
    }
    
    private void dispatchTap(float x, float y) {
    	if(activeRegion != null && activeProcess != null) {
    		activeProcess.onSingleTap(x, y);
    	}
    }

    private void dispatchMove(float x, float y, int sX, int sY) {
    	if(activeRegion != null && activeProcess != null) {
    		activeProcess.onDrag(x,y,sX, sY);
    	}
    	
    }

    private ZLTextElementRegion findRegion(ZLTextElementAreaArrayList areas, float x, float y) {
    	ZLTextElementRegion region = null;
        if (areas != null) {
        	// Hit testing is done by the area list's searchClickedRegion; null areas give no
        	// region.
        	region = areas.searchClickedRegion(x, y);
        }
        return region;
    }
}
