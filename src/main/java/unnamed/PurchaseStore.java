/*
 * Saves the in-app product list and the purchased SKUs in two files from the storage backend, with
 * an in-memory cache in front of each. Products are written as a JSON array of objects. Purchased
 * SKUs are joined with commas and encrypted with AesCrypto, then decrypted and split again on
 * reading. Each cache is set only by its setter; until then the getters read the file on every
 * call. When that read fails, getPurchasedSkus returns an empty list and getInAppProducts builds
 * products from ContentManager with a placeholder price. All public methods synchronize on the
 * instance.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseStore {

	private static final Logger log = Logger.getLogger( PurchaseStore.class );
	/**
	 * This key and secondFieldKey, passed through BytePermutation.permute, give the field names
	 * that parseProducts reads for the SKU and the price.
	 */
	private static final byte[] firstFieldKey = { 55, -27, 56, -71, 96, 52, -126, 76, 116, 87, 52, 71, 109, -124, -62, -13, 118, 15, 126, -107, -38, 68, -87, 83, -35, -51, 119, 14, -91, -101, -1, -99, 122, 97, -36, -95, -60, 46, 58, 15, 125, -61, -95, -119, -104, 6, -106, -91, -27, 118, -116, -7, 50, -10, 113, -75, -92, 56, -83, 17, -102, -79, -74, 109 };
	private static final byte[] secondFieldKey = { 83, 122, 28, -36, 0, -57, -6, -125, 73, 43, 48, 63, -34, 29, 47, -92, 18, 126, 100, -112, 82, -101, -111, 6, 86, -1, -32, -116, -57, 7, 64, 114, 91, -61, 78, -82, -110, 96, -68, -9, 70, 70, -10, 77, -32, -109, -58, -6, 57, 98, -43, -94, -126, -42, -42, 112, 123, 29, 101, -103, 55, -50, -89, 26 };
	/**
	 * This array and the next one are permuted the same way to name the two files requested from
	 * the storage backend.
	 */
	private final static byte[] inAppFileNameBytes = { 83, -73, 127, -100, 72, -57, -3, 45, 95, 8, -6, -67, 117, 41, 118, 87, 85, -85, -37, 33, 99, 6, 4, 84, 65, 47, -83, 9, 98, 16, -20, 115, 75, -85, 123, -126, 46, -94, -49, 49, 80, 36, -42, 10, 98, 98, -101, -101, 83, -47, 47, -14, 104, -11, 88, 68, 84, -62, 23, -61, 102, -66, -120, 15 };
	private final static byte[] purchasedFileNameBytes = { 83, 52, 98, 121, 80, 41, -93, -15, 65, -119, -93, -103, 46, -119, -31, 94, 85, 98, 77, -20, 84, 78, -42, 24, 69, 106, -62, 90, 104, 72, 69, -64, 65, -96, 98, 17, 65, -1, 0, 15, 71, 61, 72, 119, 99, -79, 53, 27, 83, -112, -92, -44, 72, -11, -4, 88, 95, 72, -65, -104, 117, -103, -16, 18 };

	/**
	 * Both caches stay null until the matching setter runs; after that the getters return copies
	 * and no longer touch the files.
	 */
	private List purchasedCache = null;
	private List inAppCache = null;

	final private StorageBackend storage;

	public PurchaseStore( StorageBackend storage ) {
		super();
		this.storage = storage;
	}

	/**
	 * Never returns null. A JSON error stops parsing and returns the products read so far, which
	 * may be an empty list.
	 */
	private static List parseProducts( final String json ) {
		final List<ProductInfo> inAppProducts = new ArrayList<ProductInfo>();
		try {
			final JSONArray jsonSausages = new JSONArray( json );
			for ( int i = 0; i < jsonSausages.length(); ++i ) {
				final JSONObject jsonProduct = jsonSausages.getJSONObject( i );
				final String sku = jsonProduct.getString( new String(com.ellaro.autofugue.util.BytePermutation.permute( firstFieldKey )) );
				final String price = jsonProduct.getString( new String(com.ellaro.autofugue.util.BytePermutation.permute( secondFieldKey )) );
				inAppProducts.add(
					new ProductInfo(
						sku
						, price
					)
				);
			}
		} catch ( JSONException e ) {
			log.trace( "JSON sausage exception {}", e );
		}
		return inAppProducts;
	}

	/**
	 * Each element must be a ProductInfo. A JSON error stops the loop, and the array holds only
	 * the entries added before it.
	 */
	private static String toJson( final List sausages ) {
		final JSONArray jsonSausages = new JSONArray();
		try {
			for (
				final Object _sausage : sausages
			) {
				final ProductInfo sausage = (ProductInfo) _sausage;
				final JSONObject jsonSausage = new JSONObject();
				jsonSausage.put( "sku", sausage.sku );
				jsonSausage.put( "price", sausage.price );
				jsonSausages.put( jsonSausage );
			}
		} catch ( JSONException e ) {
			log.trace( "Exception converting sausages to JSON {}", e );
		}
		return jsonSausages.toString();
	}

	/**
	 * Returns null when the file can't be read or decrypted, and getPurchasedSkus turns that null
	 * into an empty list.
	 */
	private List loadPurchasedSkus() {
		try {
			final String rawPurchased = TextFiles.read( purchasedFile(), TextEncoding.DEFAULT );
			String chubbened = AesCrypto.decrypt(
					rawPurchased
					, "android_id"
			);
			// The split trims spaces around commas, so "a, b,c" gives [a, b, c]; an empty
			// plaintext gives a one-element list holding "". Arrays.asList returns a fixed-size
			// list.
			return Arrays.asList( chubbened.split( "\\s*,\\s*" ) );
		} catch ( IOException e ) {
			log.trace();
		} catch ( Exception e ) {
			log.debug( "unable to dechubben purchased SKUs", e );
		}
		return null;
	}

	private List loadInAppProducts() {
		try {
			String json = TextFiles.read( inAppFile(), TextEncoding.DEFAULT );
			return parseProducts( json );
		} catch ( IOException e ) {
			log.trace();
			return null;
		}
	}

	private File inAppFile() {
		return storage.getFile(
				new String(com.ellaro.autofugue.util.BytePermutation.permute( inAppFileNameBytes ))
		);
	}

	private File purchasedFile() {
		return storage.getFile(
				new String(com.ellaro.autofugue.util.BytePermutation.permute( purchasedFileNameBytes ))
		);
	}

	public synchronized List getPurchasedSkus() {
		List purchased;

		if ( purchasedCache != null ) {
			purchased = CollectionUtil.copyToList( purchasedCache );
		} else {
			purchased = loadPurchasedSkus();
			if ( purchased == null )
				purchased = Collections.emptyList();
		}

		return purchased;
	}

	public synchronized void setPurchasedSkus( List purchased ) {
		// The cache is replaced before encrypting and writing, so the new list is returned by this
		// instance even if the write fails.
		purchasedCache = new ArrayList( purchased );
		// Turns the list's text form into a bare comma list, for example [a, b] becomes "a,b",
		// which is the format loadPurchasedSkus splits.
		String plaintext = purchased.toString()
				.replace( "[", "" )
				.replace( "]", "" )
				.replace( ", ", "," );
		try {
			final String chubbened = AesCrypto.encrypt(
					plaintext
					, "android_id"
			);
			TextFiles.write( purchasedFile(), chubbened, TextEncoding.DEFAULT );
		} catch ( IOException e ) {
			log.debug( "explosion while trying to write purchased SKUs to disk", e );
		} catch ( Exception e ) {
			log.debug( "explosion while trying to enchubben the purchased SKUs list", e );
		}
	}

	public synchronized List getInAppProducts() {
		List sausages;

		if ( inAppCache != null ) {
			sausages = CollectionUtil.copyToList( inAppCache );
		} else {
			sausages = loadInAppProducts();

			if (
				sausages == null
					|| sausages.isEmpty()
			) {
				// fall back to the known products with an unknown price
				sausages = new ArrayList();
				// Meta packs come first, then individual SKUs, all with the same placeholder
				// price.
				for ( Identifier id : (List<Identifier>) ContentManager.instance.getMetaPackIds() ) {
					MetaPack metaPack = ContentManager.instance.getMetaPackById( id );
					sausages.add( new ProductInfo( metaPack.sku, "$?.??" ) );
				}
				for ( Identifier id : (List<Identifier>) ContentManager.instance.getSkuIds() ) {
					Sku sku = ContentManager.instance.getSkuById( id );
					sausages.add( new ProductInfo( sku.sku, "$?.??" ) );
				}
				log.debug( "found sausages count=" + sausages.size() );
			}
		}

		return sausages;
	}

	public synchronized void setInAppProducts( List sausages ) {
		// An empty list is ignored, leaving both the cache and the file as they were.
		if ( ! sausages.isEmpty() ) {
			inAppCache = CollectionUtil.copyToList( sausages );
			String json = toJson( sausages );
			try {
				TextFiles.write( inAppFile(), json, TextEncoding.DEFAULT );
			} catch ( IOException e ) {
				log.debug( "explosion while trying to write in-app sausages to disk", e );
			}
		}
	}

}
