/*
 * Completes the ad unit held by its ResumeListener when the queued task runs.
 */
package co.brivalix.endcard;

class ResumeTask implements Runnable {
	
	final ResumeListener parent;
	
    ResumeTask(
    	ResumeListener parent
    ) {
      this.parent = parent;
    }


  @Override
  public void run()
  {
    this.parent.adUnit.onComplete();
    
  }
  
}
