/*
 * Drives in-app billing: it starts the billing helper's setup, refreshes the inventory, saves
 * products and purchased SKUs in a PurchaseStore, and answers whether a SKU is owned. setupState
 * goes to 1 in start(), to 2 when SetupListener reports setup done, to 3 while updateCache's
 * inventory query runs, and to 4 in onQueryInventoryFinished. After a successful setup,
 * SetupListener posts an InventoryRefreshTask that calls updateCache, and the query reports back
 * here. A successful query is followed by a local broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.ellaro.autofugue.AutoFugueApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager
implements InventoryListener
{
	

	
	/**
	 * Passed through BytePermutation.permute to form the action of the local broadcast sent after
	 * a successful inventory query.
	 */
	public final static byte[] INTENT_ACTION_BYTES = { 66, 69, 79, 18, 84, -53, 84, 39, 68, 63, 85, 76, 86, 86, 79, 69, 79, 69, 89, -51, 73, 93, 95, 112, 65, -83, 68, -17, 78, 60, 80, 95, 82, 84, 82, 103, 95, 11, 69, -29, 67, -27, 80, 26, 69, -35, 77, 112, 65, 87, 95, -52, 78, -109, 67, 103, 83, -101, 65, 27, 84, 23, 76, 35 };

	public final static byte[] SECRET_BYTES = { 28, 127, 111, 71, 121, 17, 61, 77, 47, 99, 6, -9, 21, -31, 51, 111, 63, 12, 64, -74, 46, -59, 26, -103, 16, 49, 89, 8, 52, -74, 103, -102, 45, -71, 67, 96, 91, -30, 67, -55, 36, -73, 3, 127, 52, 11, 126, -20, 66, -124, 124, 21, 42, 17, 9, 90, 75, 64, 125, 91, 48, -80, 98, 1 };
	/**
	 * Passed through BytePermutation.permute to form the message of the RuntimeException that
	 * addPurchasedSku throws when not enabled.
	 */
	public final static byte[] ERROR_MESSAGE_BYTES = { 112, 115, 108, -13, 100, 6, 110, 14, 104, 117, 98, -76, 32, -2, 97, -54, 114, 32, 100, 79, 107, 14, 116, -94, 115, 108, 116, -127, 97, 100, 116, -33, 117, 116, 101, -112, 83, 104, 111, 12, 97, 105, 117, 107, 99, -66, 32, 58, 99, 98, 32, 96, 117, 106, 32, 106, 101, 100, 32, 6, 108, 78, 101, 40 };
	

	

	final static Logger log = Logger.getLogger( BillingManager.class );


	/**
	 * Package-visible so SetupListener can set it to 2. updateCache refuses states 0, 1 and 3 and
	 * accepts any other.
	 */
	int setupState = 0;

	final private android.support.v4.content.LocalBroadcastManager localBroadcastManager;
	final private BillingHelper iabHelper;
	/**
	 * Holds SKUs added only through addPurchasedSku. It is kept in memory, never written to the
	 * store, and checked before the store in checkPurchased and hasPurchases.
	 */
	final private Set purchasedSkus;
	/**
	 * True only for a debuggable build; it switches on the helper's debug logging and is the only
	 * case in which addPurchasedSku accepts a SKU.
	 */
	final public boolean enabled;
	private final PurchaseStore store;

	public BillingManager(
		Context context
		, BillingHelper _iabHelper
		, PurchaseStore store
	) {
		super();
		localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance( context );
		iabHelper = _iabHelper;
		this.store = store;
		purchasedSkus = new HashSet();
		//noinspection ConstantConditions
		enabled = AutoFugueApplication.isDebuggable();
		iabHelper.setDebugLogging( enabled );
	}
		
	
	/**
	 * Takes the first 34 characters of the first literal, puts 'I' in place of the character at
	 * index 34, appends the rest of that literal from index 35, then appends the second literal.
	 */
	public static String getPublicKey() {
		return
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIZBCgKCAQEAprVrPtY1kuWZl9cLd5l2KcPCbsJifbmwTraQxL6pXAl3o1eDf/F9dbWs12Bw13KCQtQJ6yHxqProG1WkdvwVNJdcBuhVISypCBbpYP9T1ScxWz1QGFqUvG5YyARg5lFq3omindEvVMDvfk5v4YvbZ5F+"
				.substring( 0, 34 ) + 'I'
				+
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIZBCgKCAQEAprVrPtY1kuWZl9cLd5l2KcPCbsJifbmwTraQxL6pXAl3o1eDf/F9dbWs12Bw13KCQtQJ6yHxqProG1WkdvwVNJdcBuhVISypCBbpYP9T1ScxWz1QGFqUvG5YyARg5lFq3omindEvVMDvfk5v4YvbZ5F+"
				.substring( 35, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIZBCgKCAQEAprVrPtY1kuWZl9cLd5l2KcPCbsJifbmwTraQxL6pXAl3o1eDf/F9dbWs12Bw13KCQtQJ6yHxqProG1WkdvwVNJdcBuhVISypCBbpYP9T1ScxWz1QGFqUvG5YyARg5lFq3omindEvVMDvfk5v4YvbZ5F+".length() )
				+
			"SZa5MSFrXmpDiq3eYNNjCHRL8PpKvF5GfV76GCZ8YbWHb6kv4sx5ybcZrS2+FB4mv1qO0UiWKRI0eGILwwFXMDl+3+/dXXpLZ/NktBz8gdI8IDBO77hlVdjYc1C6yLvO6nVTVxNoQDN/GeEnKsow89cPpQcvELuevYDTE1pwSXQkjo/UwXC6Qd7aX8qTCwIDAQAB"
			;
	}


	/**
	 * Scans a copy of the stored products; if several share the SKU the last one wins, and when
	 * none matches it logs at debug and returns null.
	 */
	final public ProductInfo findSku( final String sku ) {
		List<ProductInfo> sausages = getProducts();
		ProductInfo found = null;
		for ( ProductInfo inAppSausage : sausages )
			if ( inAppSausage.sku.equals( sku ) ) found = inAppSausage;
		if ( found == null ) {
			String message =
				"No in app sausaage found for SKU: '"
				+ sku + "'"
				;
			log.debug( message );
		}
		return found;
	}


	@Override
	public final void onQueryInventoryFinished(
		final BillingOutcome result
		, final InventoryResult inventory
	) {
		// Set before checking the result, so even a failed query leaves a state from which
		// updateCache may start again.
		setupState = 4;

		if ( result.isSuccess() ) {
			log.info( "IAB inventory query successful." );
			final List<SkuDetails> skus = new ArrayList<SkuDetails>();
			for ( String sku : getSkus() )
				skus.add( (SkuDetails) inventory.getListings().get( sku ) );
			final List<ProductInfo> sausages = new ArrayList<ProductInfo>();
			for ( SkuDetails skuListing : skus )
				sausages.add( new ProductInfo(
					skuListing.getProductId()
					, skuListing.getPrice()
					) )
				;
			// Products are saved before purchased SKUs; the store ignores an empty product list
			// and keeps what it had.
			store.setInAppProducts( sausages );
			store.setPurchasedSkus( inventory.getPurchasedSkus() );

			localBroadcastManager.sendBroadcast(
				new Intent(
					new String(
						com.ellaro.autofugue.util.BytePermutation.permute(
							INTENT_ACTION_BYTES
						)
					)
				)
			);
		} else
			log.warn( "Problem querying inventory: " + result )
		;
	} // onQueryInventoryFinished

	
	/**
	 * Runs exactly one of the two callbacks, synchronously, and walks from the SKU up through its
	 * containing meta packs. At each level the SKU counts as owned if it is in purchasedSkus, if
	 * ContentManager calls it a root SKU, or if the store lists it. For example, SKU a inside pack
	 * P, with only P stored, fails at a, moves to P and calls ifPurchased.
	 */
	final public void checkPurchased(
		final String _sku
		, final Callback ifPurchased
		, final Callback ifNotPurchased
	) {
		String sku = _sku;
		// walk up through the containing meta packs until a purchase is found
		for (;;) {
			String parent = ContentManager.instance.getContainingMetaPackSku( sku );
			
			boolean purchased = purchasedSkus.contains( sku );
			if ( purchased ) {
				ifPurchased.invoke();
				return;
			}
			
			if ( ContentManager.instance.isRootSku( sku ) ) {
				ifPurchased.invoke();
				return;
			}
			
			// Until setPurchasedSkus has filled the store's cache, each call here reads and
			// decrypts the purchases file again.
			purchased = store.getPurchasedSkus().contains( sku );
			if ( purchased ) {
				ifPurchased.invoke();
				return;
			}
			
			if ( parent == null ) {
				break;
			}
			
			sku = parent;
		}
		
		ifNotPurchased.invoke();
		return;
	}


	final public BillingHelper getHelper() {
		return iabHelper;
	}


	/**
	 * Follows the order of the store's products, which is the fallback list from ContentManager
	 * when nothing has been stored.
	 */
	final public List<String> getSkus() {
		final List<String> skus = new ArrayList<String>();

		for (
			ProductInfo sausage
			: (List<ProductInfo>) store.getInAppProducts()
		)
			skus.add( sausage.sku )
			;

		return skus;
	}


	final public List<ProductInfo> getProducts() {
		return
			CollectionUtil.copyToList(
				store.getInAppProducts()
			)
			;
	}


	/**
	 * True when either the in-memory set or the stored purchases hold at least one SKU.
	 */
	final public boolean hasPurchases() {
		return
			! (
				purchasedSkus.isEmpty()
				&& store.getPurchasedSkus().isEmpty()
			)
			;
	}


	/**
	 * Starts an inventory query only after setup has finished. For example, state 2 or 4 leads to
	 * a query, 0 or 1 means start() has not completed, and 3 means a query is already running.
	 */
	final public void updateCache() {
		boolean start = false;
		switch ( setupState ) {
		case 0:
		case 1:
			log.error(
				"Cannot start cache update from state "
				+ setupState
				+ " (did you forget to call start()?)"
			);
			break;
		case 3:
			log.error( "Cache update ongoing, refusing to start another one" );
			break;
		default:
			start = true;
		}

		if ( start ) {
			log.info( "updateCache()" );
			// Set before the query so that a second call made while it runs is refused.
			setupState = 3;
			try {
				iabHelper.queryInventory(
					getSkus()
					, this
				);
			} catch ( IllegalStateException e ) {
				log.error( "Unable to query iabHelper. Exception " + e );
			}
		}
	} // updateCache


	/**
	 * Accepts a SKU only when enabled; in any other build it throws a RuntimeException.
	 */
	final public void addPurchasedSku( final String sku ) {
		//noinspection ConstantConditions
		if ( enabled )
			purchasedSkus.add( sku )
			;
		else throw
			new RuntimeException(
				new String(
					com.ellaro.autofugue.util.BytePermutation.permute(
						BillingManager.ERROR_MESSAGE_BYTES
					)
				)
			)
			;
	} // addPurchasedSku


	/**
	 * Works only from state 0; any later call logs an error and leaves setup alone.
	 */
	final public void start() {
		if ( setupState != 0 )
			log.error( "Can't start Clarence twice." )
			;
		else {
			setupState = 1;
			log
				.debug( "Beginning IAB setup" );
			iabHelper.startSetup(
				new SetupListener( this )
			);
		}
	} // start


} // BillingManager
