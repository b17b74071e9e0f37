package com.valranix.alliance.util;

/**
 * Utilities class for performing financial function calculations using Java
 * double primitive data type.
 */

public class FinanceUtil {

	// No instances of this class
	private FinanceUtil() {}
	
	/**
	 * Calculates the future value for an investment based on an interest rate and 
	 * a constant payment schedule.<p>
	 * To calculate the future value of a single investment, specify 0 for the pmt 
	 * argument. To calculate the future value of a loan, specify 
	 * the periodic loan payment in the pmt argument.
	 * <p>
	 * compute future value using the given rate, number of periods, number of payments, 
	 * the present value and the timing of the payment.<p>
	 *For a more complete description of the arguments in FV, see the PV function.
	 * @param rate  Interest rate per period
	 * @param nper  Total number of payment periods in the annuity
	 * @param pmt	Fixed payment made each period and cannot change 
	 * @param pv   The present value — or the lump-sum amount that a series of future payments is worth right now
	 * @param type  Value representing the timing of payment
	 * @return the future value
	 */
	public static double fv(double rate,double nper,double pmt,double pv,boolean type)
	{
		double fv,q,pt;
		// pt is 1 when type is false, which adds the factor (1+rate) to the payment term; true
		// leaves that factor out.
		pt=type?0:1;
		if (rate == 0.0) {
			// With no interest the closed form would divide by zero, so the sum is taken flat.
			// Example: nper 10, pmt -100, pv 0 gives 1000.
			fv=(-nper*pmt-pv);
		} else {
			q=Math.pow(1+rate,nper);			
			// The result carries the sign opposite to money paid in. Example: rate 0.1, nper 2,
			// pmt -100, pv 0, type true gives q 1.21 and fv 210.
			fv=(-q * pv - ((-1+q) * pmt * (1+rate*pt)/rate));			
		}
		return fv;
	}

	/**
	 * This function calculates the present value of an investment. The 
	 * present value is the total amount that a series of future payments is worth now. 
	 * For example, when you borrow money, the loan amount is the present value to the lender.<p>
	 * For a description of the arguments in PV, see the  FV function.<p>
	 * In general, rate and nper must be calculated using payments of the same type. If you make
	 * monthly payments on a four-year loan at an annual interest rate of 12 percent, use 12%/12 for rate and
	 * 4*12 for nper. If you make annual payments on the same loan, use 12 percent for rate and 4 for nper.
	 *@param rate The interest rate for each period. For example, use an interest rate of 12 percent for the interest rate argument.
	 *@param nper The number of payment periods.
	 *@param pmt The payment made each period; it cannot change over the life of the annuity.
	 *Typically, pmt includes principal and interest but no other fees or taxes.
	 * @param fv The future value, or a cash balance you want to attain after the last payment is made.
	 *  For example, the future value of a loan is 0.
	 *  @param type A value representing the timing of payment
	 */
	public static double pv(double rate,double nper,double pmt,double fv,boolean type)
	{	
		double pv,qa,qb,pt;
		pt=type?0:1;
		if (rate==0.0) {
			// Same flat case as in fv, solved for pv.
			pv=(-fv-nper*pmt);			
		} else {			
			qa=Math.pow(1+rate,-nper);
			qb=Math.pow(1+rate,nper);			
			// Example: rate 0.1, nper 2, pmt -100, fv 0, type true gives qa 1/1.21 and pv about
			// 173.55.
			pv=(-qa*(fv+(-1+qb)*pmt*(1+rate*pt)/rate));
		}		
		return(pv);
	}

	/**
	 * This function calculates the payment for a loan based on constant payments and a 
	 * constant interest rate.
	 * <p>
	 * The value returned by PMT includes principal and interest but no taxes, reserve payments, 
	 * or fees sometimes associated with loans. For a more complete description of the arguments 
     * in PMT, see the PV function. 
     * <p>
     * For a full explanation of the annuity functions, see PV.
     * <p>
	 *@param rate	The interest rate for the loan. For example, use 0.75% for the monthly payment on a 9 
	 *% annual interest loan.
	 *
	 *@param nper	The total number of payments for the loan.
	 *
	 *@param pv		The present value — or the lump-sum amount that a series of future payments is 
	 *worth right now.
	 *
	 *@param fv		The future value, or a cash balance you want to attain after the last payment is 
	 * made. For example, the future value of a loan is 0.
	 *
	 *@param type	A value representing the timing of payment
	 * @return the payment
	 */
	public static double pmt(double rate,double nper,double pv,double fv,boolean type)
	{
		double pmt,q,pt;
		pt=type?0:1;
		pmt=0.0;
		if(rate==0.0) {
			// An nper of 0 leaves the result at 0 instead of dividing by zero.
			if(nper!=0.0)
				pmt=-(fv+pv)/nper;
		} else {
			q=Math.pow(1+rate,nper);
			// Example: rate 0.1, nper 2, pv 1000, fv 0, type true gives q 1.21 and pmt about
			// -576.19. A nonzero rate with nper 0 makes q 1 and the divisor zero.
			pmt=-(rate*(fv+q*pv))/((-1+q)*(1+rate*pt));
		}
		return(pmt);
	}
	
	/* amort3 returns a 3 value array, double[3] , primary for use
	by the ipmt, ppmt, and bal methods for the period specified.
	Period may be specified as the first, last, or
	anywhere else, though the succeeding periods will not be calculated.
	The iteration stops early once the balance is no longer positive.
	Due to rounding, the last value of bal computed by this method
	in a sequence may not be 0 (zero) as you would think it would be,
	but may contains some small residual value. Nevertheless, it will be close.
	*/
	public static double[] amort3(double rate,int prd,double nper,double pv,double fv,boolean type)
	{
		double pt,q,ipmt,ppmt,pmt,bal;
		pt=type?0:1;
		ipmt=0.0;
		ppmt=0.0;
		pmt=0.0;
		// This is the same payment as pmt() computes, and it must stay in step with that formula.
		if(rate==0.0) {
			if(nper!=0.0)
				pmt=-(fv+pv)/nper;
		} else {
			q=Math.pow(1+rate,nper);
			pmt=-(rate*(fv+q*pv))/((-1+q)*(1+rate*pt));

		}
		bal=pv;
		// Walks from period 1 up to prd. A prd of zero or less, or a pv of zero or less, skips the
		// loop and returns {0, 0, pv}.
		while(prd>0&&bal>0.0)
		{
			// Example: rate 0.1, nper 2, pv 1000, type true. Period 1 gives ipmt -100, ppmt
			// -476.19 and bal 523.81. Period 2 gives ipmt -52.38 and bal near 0.
			ipmt=(-bal*rate);
			ppmt=(pmt-ipmt);
			bal+=ppmt;
			--prd;
		}
		return(new double[] {ipmt,ppmt,bal});
	}

	/**
	 * This function calculates the payment on the interest for a 
	 * given period for an investment based on periodic, constant payments and a constant interest rate. 
	 * The interest payment depends on the period specified. 
	 * For a more complete description of the arguments in IPMT, see  the PV function.
	 *@param rate The interest rate per period.
	 * @param prd The period for which you want to find the interest, and must be in the range 1 to nper.
	 * @param nper The total number of payment periods.
	 * @param pv The present value — or the total amount that a series of future payments is worth now.
	 * @return the interest part of the payment for the period
	 */
	public static double ipmt(double rate,int prd,double nper,double pv,double fv,boolean type)
	{
		// Each call replays the schedule from period 1, so the cost grows with prd.
		double ipmt[]=amort3(rate,prd,nper,pv,fv,type);		
		return(ipmt[0]);		
	}
	
	/**
	 * This function calculates the payment on the principal for a 
	 * given period for an investment based on periodic, constant payments and a constant interest rate. 
	 * The principal payment depends on the period specified. 
	 * For a more complete description of the arguments in IPMT, see  the PV function.
	 *@param rate The interest rate per period.
	 * @param prd The period for which you want to find the interest, and must be in the range 1 to nper.
	 * @param nper The total number of payment periods.
	 * @param pv The present value — or the total amount that a series of future payments is worth now.
	 * @return the principal part of the payment for the period
	 */
	public static double ppmt(double rate,int prd,double nper,double pv,double fv,boolean type)
	{
		double ppmt[]=amort3(rate,prd,nper,pv,fv,type);		
		return(ppmt[1]);		
	}

	/**
	 * Returns the remaining balance after prd periods, taken from the same walk as ipmt and ppmt.
	 */
	public static double bal(double rate,int prd,double nper,double pv,double fv,boolean type)
	{
		double bal[]=amort3(rate,prd,nper,pv,fv,type);	
		return(bal[2]);		
	}
	
	
	/**
	 * This function returns the number of periods for an investment based on periodic, constant payments and 
	 * a constant interest rate. The syntax of the NPER function is: NPER(rate,pmt,pv,fv,type).
	 *For a description of the arguments in NPER, see the PV function.
	 *<br> For a full explanation of the annuity functions, see PV.
	 * 
	 *@param rate The interest rate per period.
	 * @param pmt The payment made each period; it cannot change over the life of the annuity. Generally, pmt includes principal and interest but no other fees or taxes.
	 * @param pv The present value — or the total amount that a series of future payments is worth now.
	 * @param fv The future value, or a cash balance you want to attain after the last payment is made.
	 * 
	 * @param type A value representing the timing of payment
	 * @return the period number
	 */
	public static double nper(double rate,double pmt,double pv,double fv,boolean type)
	{
		double nper,terma,termb,pt;
		pt=type?0:1;
		nper=0.0;
		if (rate == 0.0)
		{
			// With no interest and no payment the count is left at 0.
			if (pmt!=0.0)
				nper=(-(fv+pv)/pmt);
		} else {
			terma=-fv*rate+pmt+rate*pmt*pt;
			termb=pmt+rate*pv+rate*pmt*pt;
			// A ratio terma/termb of zero or below makes Math.log return NaN. Example: rate 0.1,
			// pmt -576.19, pv 1000, fv 0, type true gives ratio 1.21 and nper 2.
			nper=(Math.log(terma/termb)/Math.log(1+rate));			
		}
		return(nper);
	}

	/**
	 * RATE returns the interest rate per period of an annuity. RATE is calculated by iteration and can
	 * have zero or more solutions. If the successive results of RATE do not converge, RATE returns
	 * Double.NaN.
	 * <br>
	 * For a description of the arguments in RATE, see the PV function.<p>  For a full explanation of the annuity
	 * functions, see PV.
	 *@param nper The total number of pay periods in the annuity.
	 * @param pmt The payment made each period and cannot change over the life of the annuity. Typically, pmt includes principal and interest but no other fees or taxes.
	 * @param pv The present value, or the lump-sum amount that a series of future payments is worth now.
	 * @param fv The future value, or a cash balance you want to attain after the last payment is made.
	 * @param type  	Value representing the timing of payment
	 * @return the rate

	 */
	public static double rate(double nper,double pmt,double pv,double fv,boolean type)
	{
		double rate,m_tir,val,oldval,guess,delta,olddelta,g,q,pt;
		boolean intCalcErr=false;
		int i,j,maxtries;
		double epsilon=.000001;  	//This is a close enough figure to solve rate of return
		pt=type?0:1;
		guess=0.0;
		maxtries=200;

		m_tir=guess;
		val=0.0;
		oldval=0.0;
		delta=0.0;
		olddelta=0.0;
		/*
		  at least one of fv and pv must be non-zero to produce
		  a result
		 */
		if(fv != 0.0 || pv != 0.0)
		{
			i=0;
			j=0;
			guess=m_tir;
			// Trial rates are in percent. Starting from 0 the step becomes 1, so the first trial
			// is 1%.
			double gd=guess * 0.5; 			// guess delta
			if(gd == 0.0)
				gd=1.0;
			do {
				guess+=gd;
				// A trial of exactly 0 would divide by zero in g, so that pass keeps the previous
				// delta.
				if(guess != 0.0)
				{
					g=guess/100.0;
					q=Math.pow(1+g,nper);			
					val=(-q * pv - ((-1+q) * pmt * (1+g*pt)/g));
					delta=Math.abs(val-fv);
				}
				if(i > 0)
				{
					// Three passes in a row with changes within epsilon end the search.
					j++;					// this loop checks for convergance. Any changes and count is reset.
					if(Math.abs(val-oldval) > epsilon || delta > epsilon)
						j=0;
					// When the gap widens, the step is also halved, so the search narrows around
					// the target from both sides.
					if(delta > olddelta) 	// check to see if we are starting to swing off the target result
						gd=-0.5*gd;			// switch 180 degress to attempt to close the convergence space
				}
				oldval=val;
				olddelta=delta;
			} while (i++ < maxtries && j < 3);
			// Reaching maxtries gives NaN instead of the last trial.
			if(i < maxtries)  				// looks like we found the bottom of the convergence area
				m_tir=guess;
			else
				intCalcErr=true; 			// no convergence was found
		} else {
			intCalcErr=true; 				// missing a parameter to work on
		}
		// Divides by 100 to turn the percent trial back into a fraction.
		rate=intCalcErr?(Double.NaN):(m_tir/100);
		return(rate);
	}
	
	/**
     * Calculates the net present value of an investment by using a discount 
     * rate and a series of future payments (negative values) and income (positive values).
     * @param rate the discount rate
     * @param cashflows Array containing the values
     */

    public static double npv(double rate,double[] cashflows)
    {
    	double npv,trate,r1;
    	r1=rate+1;
    	trate=r1;
    	npv=0;    	
    	// The first value is discounted by one full period. Example: rate 0.1 and {-100, 121} give
    	// -90.91 + 100 = 9.09. An empty array gives 0.
    	for (int i=0;i<cashflows.length;i++) {
    		npv+=cashflows[i]/trate;
    		trate*=r1; 
    	}
    	return npv;
    }

      /**
     * Calculates the internal rate of return of an investment.
     * @param cashflows Array containing the values
     * @param continuous true to return the continuously compounded rate,
     * false to return the effective rate per period
     * <br> returns java.lang.Nan if no solution can be found
     */

    	public static double irr(double[] cashflows, boolean continuous) {
    		
    		//if there are less than two transactions
    		//return NaN
    		if (cashflows.length<2) {
    			return Double.NaN;   			
    		}
    		int	maxit=200;
    		double epsilon=.000001;
    		// The iteration starts at a continuous rate of 1.
    		double u=1;
    		int iters;
    		//newton-raphson iteration on the continuous rate
    		for (iters=maxit;iters>0;iters--) {
    			//reinitialize load variables
    			double pos=0,dpos=0,neg=0,dneg=0;
    			int i=0;
    			// time counts down, so each value is compounded to the last period. The first
    			// value gets exp(u*(n-1)) and the last gets exp(0).
    			for (int time=cashflows.length-1;time>=0;time--) {
    				double tmp=cashflows[i++]*Math.exp(u*time);
    				if (tmp<0) {
    					neg-=tmp;
    					dneg-=tmp*time;
    				} else {
    					pos+=tmp;
    					dpos+=tmp*time;
    				}
    			}

    			// Newton step on log(neg/pos), whose root is where outflows and inflows balance.
    			// If every value has one sign, pos or neg is zero, delta is NaN, and the loop runs
    			// out and returns NaN.
    			double delta=Math.log(neg/pos)/(dneg/neg-dpos/pos);
    			if (Math.abs(delta)<epsilon) {
    				break;
    			}
    			u-=delta;
    		}
    		//if the number of iterations has expired
    		//return NaN
    		if (iters==0) {
    			return Double.NaN;
    		}
    		if (!continuous) {
    			// Converts the continuous rate to an effective one. Example: {-100, 110} converges
    			// to u = ln 1.1 and returns 0.1.
    			u=Math.exp(u)-1;
    		}
    		return u;
    	}

    	/**
    	 * rir compounds the inflows and fir discounts the outflows. A single value makes the
    	 * exponent 1/(ncf-1) infinite. With no negative values negnpv stays 0, and the division
    	 * gives an infinite or NaN result.
    	 */
    	public static double mirr(double rir,double fir,double []cashflows) {
    		int ncf=cashflows.length;
    		double rr1,rtrate,fr1,ftrate,negnpv,posnpv;
    		rr1=rir+1;
    		rtrate=1;
    		negnpv=0;
    		posnpv=0;
    		fr1=fir+1;
    		ftrate=1;
    		for (int i=0;i<cashflows.length;i++) {
    			rtrate*=rr1;
    			ftrate*=fr1;
    			if (cashflows[i]<0) {
    				negnpv+=(cashflows[i]/ftrate);
    			} else {
    				posnpv-=(cashflows[i]/rtrate);
    			}
    		}
    		
    		// posnpv*rtrate is minus the inflows compounded to the last period, and negnpv*fr1 is
    		// the outflows discounted to time 0. Example: {-100, 121} with both rates 0.1 gives
    		// -121 over -100, so the ratio is 1.21 and the result is 0.21.
    		double mirr=Math.pow(((posnpv*rtrate)/(negnpv*fr1)),1./(ncf-1.))-1.;

    		return mirr;
    	}
	
	public static void main(String[] args) {

	}

}
