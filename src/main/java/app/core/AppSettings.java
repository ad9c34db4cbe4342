package app.core;

import android.hardware.Camera;

/**
 * The process-wide holder of the camera and the torch state. Callers open the camera themselves
 * (Camera.open(0), its parameters, cameraOpened) and switch the torch with turnOn()/turnOff().
 */
public class AppSettings
	{
	/**
	 * Never assigned here; whoever opens the camera stores the instance.
	 */
	public static AppSettings instance;

	public Camera camera;
	public Camera.Parameters parameters;
	public boolean cameraOpened;
	public boolean torchOn;

	/**
	 * Sets flash mode torch and starts the preview. torchOn is set even when the camera could not
	 * be opened; a failure is only logged, callers do not catch it.
	 */
	public void turnOn()
		{
		torchOn = true;
		try
			{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	/**
	 * Turns the flash off. torchOn is cleared first, a failure, including a null camera, is only
	 * printed, and the preview keeps running.
	 */
	public void turnOff()
		{
		torchOn = false;
		try
			{
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	}
