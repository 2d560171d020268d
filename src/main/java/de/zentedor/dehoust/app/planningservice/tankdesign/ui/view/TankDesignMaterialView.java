package de.zentedor.dehoust.app.planningservice.tankdesign.ui.view;

import android.content.Context;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.pipes.PipeLayout;
import de.zentedor.dehoust.app.pipes.TankCalculation;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.LayoutContainer;

public final class TankDesignMaterialView extends LayoutContainer 
{
	// instance objects
	private TankCalculation material = null;
    /**
     * Each constructor sets only one of material and solutionMaterial, and the other stays null.
     */
    private PipeLayout solutionMaterial = null;
	//View elements
    private final CsTextView amountView = (CsTextView) findView(R.id.tvTankDesignMaterialAmount);
    /**
     * Field initializers run after super(context) and before the bind calls. If a lookup returns
     * null, the matching text is skipped.
     */
    private final CsTextView descriptionView = (CsTextView) findView(R.id.tvTankDesignMaterialDescription);

	
	// construction
	public TankDesignMaterialView(Context context, TankCalculation tankCalculation) 
	{
		// delegate to super
		super(context);
		//Set the material
		this.material = tankCalculation;
		//Bind the view to the current data
		bindMaterial();
	}
	
    public TankDesignMaterialView(Context context, PipeLayout solutionMaterial) 
    {
        super(context);
        
        this.solutionMaterial = solutionMaterial;
        //Bind the view to the current data
        bindSolutionMaterial();
    }
	// private methods
	// update data
	private final void bindMaterial()
	{
        //Show the material amount
        if (material != null && amountView != null)
        {
            amountView.setValue(material.getVolume() + " x");
        }
        //Show the material description
        if (material != null && descriptionView != null)
        {
            // Shown as name followed by the code in parentheses.
            descriptionView.setValue(material.getInfo().getDescription() + " (" + material.getInfo().getTankId() + ")");
        }
	}
	
    private final void bindSolutionMaterial() 
    {
        //Show the material amount
        if (solutionMaterial != null && amountView != null)
        {
            amountView.setValue(solutionMaterial.getProductCount() + " x");
        }
        //Show the material description
        if (solutionMaterial != null && descriptionView != null)
        {
            // Shown as title followed by the description in parentheses.
            descriptionView.setValue(solutionMaterial.getTitle() + " (" + solutionMaterial.getDescription() + ")");
        }
    }
	
	// LayoutContainer adjustings
	@Override
	protected int getLayoutId()
	{
		return R.layout.crow_tank_design_material;
	}
}
