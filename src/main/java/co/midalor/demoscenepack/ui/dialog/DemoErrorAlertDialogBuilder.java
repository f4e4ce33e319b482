/*
 * Reuses the message alert dialog building, but loads its layout and styles from the error-alert
 * XML and CSS files.
 */
package co.midalor.demoscenepack.ui.dialog;

public class DemoErrorAlertDialogBuilder extends DemoMessageAlertDialogBuilder
{
	@Override
	protected String getXmlFileName()
	{
		return "demoscenepack/ErrorsAlertWidget.xml";
	}

	@Override
	protected String getCssFileName()
	{
		return "demoscenepack/ErrorsAlertWidget.css";
	}
}
