/*
 * Converts audio frames into spectra and builds spectra from lists of partials. windowFrame
 * applies a Hann window and measures level. forwardFft and toPolar then give per-bin decibels,
 * per-bin phases and a spectral centroid. renderPartials adds each (frequency, level) partial into
 * a spectrum through a 14-tap kernel, and each partial's phase continues from the nearest partial
 * of the previous frame. Partial state lives in two buffers that release() swaps, so release()
 * must run before the first renderPartials and once between frames. The FFT methods share instance
 * work arrays and twiddle fields, so one instance must not be used by overlapping calls.
 */
package com.ellaro.autofugue.engine;

import unnamed.AudioMath;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

/**
 * Every public method below is a VoiceProcessor override, and the constructor accepts only the
 * sample rates 22050 and 44100.
 */
public class SpectrumAnalyzer implements VoiceProcessor {
	private static final Logger log = LoggerFactory.getLogger(SpectrumAnalyzer.class);
	
	/**
	 * Selects which of the two phase taps each kernel position uses.
	 */
	private static final int deflate[] = new int[] { 0,0,0,0,0,0,1,0,1,1,1,1,1,1 };

	// Kernel rows are indexed by the partial's offset from the bin centre in hundredths of a bin.
	final static float kernel44100[][] = new float[][] {{-132.85002F, -128.00131F, -122.03725F, -114.27759F, -102.38243F, -6.0211906F, 0.0F,
                -6.020008F, -102.387474F, -114.30864F, -122.136795F, -128.03024F, -132.80676F, -136.60121F},
                {-86.37386F, -81.58647F, -75.627945F, -67.688805F, -55.726864F, -6.1516914F, -0.0005607605F, -5.891266F,
                -55.411774F, -67.51366F, -75.52914F, -81.5503F, -86.42009F, -90.5825F},
                {-80.43695F, -75.65414F, -69.68666F, -61.792225F, -49.88773F, -6.2839317F, -0.002231598F, -5.76429F,
                -49.255806F, -61.430458F, -69.45048F, -75.51268F, -80.39697F, -84.511734F},
                {-76.96025F, -72.19156F, -66.257645F, -58.382298F, -46.53608F, -6.4179993F, -0.005012512F, -5.638996F,
                -45.587166F, -57.832344F, -65.88425F, -71.94049F, -76.82749F, -80.94611F},
                {-74.55395F, -69.79271F, -63.743935F, -55.952656F, -44.22424F, -6.5542793F, -0.008918762F, -5.515026F,
                -42.953037F, -55.209396F, -63.239277F, -69.43961F, -74.33324F, -78.34447F},
                {-72.67829F, -67.91293F, -61.903862F, -54.130054F, -42.450428F, -6.691967F, -0.01391983F, -5.3931427F,
                -40.8621F, -53.199085F, -61.262936F, -67.45367F, -72.366425F, -76.40309F},
                {-71.14663F, -66.40179F, -60.417603F, -52.66303F, -41.034637F, -6.83152F, -0.02003479F, -5.272915F,
                -39.12876F, -51.543896F, -59.638844F, -65.83185F, -70.74082F, -74.78665F},
                {-69.930115F, -64.954575F, -59.22528F, -51.4693F, -39.74324F, -6.97945F, -0.027568817F, -5.1491547F,
                -37.524307F, -50.17594F, -58.290596F, -64.28329F, -69.444145F, -73.4574F},
                {-68.83008F, -63.89416F, -58.151764F, -50.42128F, -38.769306F, -7.1228714F, -0.035942078F, -5.0323105F,
                -36.232403F, -48.940044F, -57.08079F, -63.11441F, -68.252335F, -72.2771F},
                {-67.86838F, -62.965965F, -57.224365F, -49.513813F, -37.931023F, -7.2682495F, -0.045433044F,
                -4.9170494F, -35.07573F, -47.84416F, -56.01535F, -62.074215F, -67.19526F, -71.23423F},
                {-67.03885F, -62.151695F, -56.36482F, -48.704147F, -37.20917F, -7.415989F, -0.05607605F, -4.803032F,
                -34.030163F, -46.839718F, -55.023964F, -61.158466F, -66.2716F, -70.28004F},
                {-66.284065F, -61.41799F, -55.636356F, -47.997337F, -36.56507F, -7.5652847F, -0.067790985F, -4.690979F,
                -33.066986F, -45.944725F, -54.158813F, -60.315617F, -65.423065F, -69.44708F},
                {-65.602554F, -60.758183F, -54.986076F, -47.36614F, -35.99417F, -7.716606F, -0.08062363F, -4.5804787F,
                -32.17643F, -45.124794F, -53.370136F, -59.543167F, -64.64463F, -68.682686F},
                {-64.82065F, -60.234116F, -54.363304F, -46.715706F, -35.52204F, -7.873268F, -0.09496689F, -4.4688873F,
                -31.355421F, -44.26757F, -52.62593F, -58.876743F, -63.76365F, -68.06698F},
                {-64.2726F, -59.684128F, -53.830036F, -46.206074F, -35.06389F, -8.028721F, -0.11005783F, -4.361515F,
                -30.576527F, -43.569725F, -51.955482F, -58.216503F, -63.121613F, -67.425285F},
                {-63.769302F, -59.184166F, -53.344833F, -45.744465F, -34.65223F, -8.186253F, -0.1262703F, -4.2556686F,
                -29.843506F, -42.9191F, -51.33118F, -57.60323F, -62.52066F, -66.82111F},
                {-63.31938F, -58.72649F, -52.873898F, -45.316814F, -34.287807F, -8.346336F, -0.14366913F, -4.150997F,
                -29.152004F, -42.295937F, -50.72764F, -57.043243F, -61.97388F, -66.24704F},
                {-62.894802F, -58.302917F, -52.465145F, -44.93122F, -33.95195F, -8.508141F, -0.162117F, -4.048191F,
                -28.493523F, -41.721554F, -50.181362F, -56.509018F, -61.45378F, -65.72943F},
                {-62.502247F, -57.91355F, -52.091118F, -44.57923F, -33.648357F, -8.672127F, -0.18169022F, -3.946869F,
                -27.866568F, -41.180065F, -49.667812F, -56.00602F, -60.962524F, -65.23878F},
                {-62.157608F, -57.491856F, -51.767517F, -44.264595F, -33.32727F, -8.846188F, -0.203228F, -3.8428268F,
                -27.226252F, -40.689682F, -49.187706F, -55.477924F, -60.53351F, -64.7759F},
                {-61.820663F, -57.16286F, -51.448868F, -43.967175F, -33.080833F, -9.014786F, -0.22509384F, -3.744522F,
                -26.654844F, -40.202606F, -48.72955F, -55.0347F, -60.097137F, -64.3429F},
                {-61.50907F, -56.85659F, -51.152733F, -43.693F, -32.85783F, -9.185677F, -0.2480812F, -3.647686F,
                -26.106064F, -39.739155F, -48.29542F, -54.617054F, -59.688988F, -63.939606F},
                {-61.22921F, -56.572678F, -50.860813F, -43.43905F, -32.662617F, -9.359322F, -0.27228928F, -3.5519676F,
                -25.579027F, -39.28844F, -47.86996F, -54.230503F, -59.310413F, -63.545044F},
                {-60.960323F, -56.31186F, -50.61041F, -43.20883F, -32.48149F, -9.53492F, -0.29754257F, -3.458004F,
                -25.070124F, -38.868137F, -47.47991F, -53.854935F, -58.94133F, -63.181213F},
                {-60.7116F, -56.068108F, -50.377502F, -42.996994F, -32.318718F, -9.712917F, -0.3239212F, -3.3654785F,
                -24.578657F, -38.466515F, -47.108795F, -53.499603F, -58.59549F, -62.841446F},
                {-60.480515F, -55.842102F, -50.16309F, -42.80254F, -32.17327F, -9.893398F, -0.35143661F, -3.2743568F,
                -24.10335F, -38.082283F, -46.756145F, -53.16156F, -58.26758F, -62.520485F},
                {-60.266857F, -55.63517F, -49.966717F, -42.626053F, -32.044144F, -10.076344F, -0.3800888F, -3.1846428F,
                -23.643288F, -37.715168F, -46.419716F, -52.839798F, -57.953514F, -62.211727F},
                {-60.069256F, -55.44296F, -49.783802F, -42.464676F, -31.930061F, -10.2618065F, -0.40987396F, -3.096344F,
                -23.19719F, -37.363365F, -46.098503F, -52.53601F, -57.658173F, -61.92211F},
                {-59.895287F, -55.26367F, -49.601562F, -42.31757F, -31.835897F, -10.4502945F, -0.44091797F, -3.009121F,
                -22.764524F, -37.01821F, -45.78238F, -52.254547F, -57.38451F, -61.637268F},
                {-59.727116F, -55.101738F, -49.450382F, -42.18571F, -31.749744F, -10.640999F, -0.47299576F, -2.9235687F,
                -22.343716F, -36.69519F, -45.49109F, -51.97784F, -57.11581F, -61.374687F},
                {-59.572514F, -54.951F, -49.31106F, -42.066517F, -31.67626F, -10.834385F, -0.50621414F, -2.8393974F,
                -21.93432F, -36.385136F, -45.213127F, -51.71576F, -56.864094F, -61.129387F},
                {-59.44098F, -54.779316F, -49.20171F, -41.96564F, -31.585611F, -11.040112F, -0.5419655F, -2.7532043F,
                -21.511543F, -36.106937F, -44.94657F, -51.43644F, -56.64492F, -60.886444F},
                {-59.311512F, -54.656918F, -49.08894F, -41.871597F, -31.53698F, -11.239208F, -0.5775337F, -2.671791F,
                -21.124063F, -35.821323F, -44.693413F, -51.199345F, -56.415268F, -60.663605F},
                {-59.19319F, -54.544964F, -48.98579F, -41.788746F, -31.499395F, -11.441139F, -0.61424637F, -2.5917397F,
                -20.746159F, -35.54703F, -44.451668F, -50.976017F, -56.199768F, -60.45538F},
                {-59.094765F, -54.44102F, -48.881912F, -41.71813F, -31.477854F, -11.646404F, -0.65226364F, -2.512741F,
                -20.377413F, -35.276882F, -44.213474F, -50.771164F, -56.002296F, -60.249462F},
                {-58.99923F, -54.352844F, -48.80267F, -41.658047F, -31.461355F, -11.854218F, -0.69130325F, -2.4353447F,
                -20.017248F, -35.024437F, -43.994003F, -50.568863F, -55.806618F, -60.061104F},
                {-58.913406F, -54.273308F, -48.732433F, -41.60775F, -31.454739F, -12.065079F, -0.7314949F, -2.359272F,
                -19.66523F, -34.782055F, -43.785202F, -50.378387F, -55.624275F, -59.886585F},
                {-58.766956F, -54.245453F, -48.668617F, -41.540916F, -31.487715F, -12.283211F, -0.77409744F, -2.282402F,
                -19.317553F, -34.50737F, -43.59816F, -50.200054F, -55.392883F, -59.781574F},
                {-58.703117F, -54.18688F, -48.621033F, -41.511505F, -31.500353F, -12.500423F, -0.8166771F, -2.2089539F,
                -18.980677F, -34.28533F, -43.41025F, -50.02714F, -55.231052F, -59.625286F},
                {-58.64782F, -54.135963F, -48.58158F, -41.491028F, -31.522062F, -12.720898F, -0.86042404F, -2.1368103F,
                -18.650888F, -34.072468F, -43.232166F, -49.865208F, -55.08151F, -59.481537F},
                {-58.60967F, -54.092724F, -48.539074F, -41.483086F, -31.558031F, -12.944973F, -0.9055023F, -2.0657349F,
                -18.328F, -33.862713F, -43.055958F, -49.72272F, -54.945232F, -59.337738F},
                {-58.57371F, -54.061584F, -48.520195F, -41.481384F, -31.597439F, -13.172211F, -0.9516258F, -1.9961548F,
                -18.011549F, -33.667866F, -42.896732F, -49.577816F, -54.81278F, -59.21103F},
                {-58.545113F, -54.038803F, -48.507442F, -41.488815F, -31.645306F, -13.402866F, -0.9989052F, -1.927887F,
                -17.701473F, -33.481785F, -42.745724F, -49.44515F, -54.690395F, -59.095413F},
                {-58.534092F, -54.001133F, -48.520714F, -41.508816F, -31.678944F, -13.649239F, -1.0493393F, -1.8582001F,
                -17.38062F, -33.323444F, -42.60092F, -49.300854F, -54.594963F, -58.98021F},
                {-58.52384F, -53.998234F, -48.527267F, -41.533543F, -31.743969F, -13.887455F, -1.0990677F, -1.7924957F,
                -17.082775F, -33.154217F, -42.46752F, -49.184746F, -54.488415F, -58.880924F},
                {-58.529045F, -53.99738F, -48.53127F, -41.56992F, -31.822395F, -14.129784F, -1.1501694F, -1.7278366F,
                -16.790295F, -32.98754F, -42.3375F, -49.086636F, -54.39855F, -58.78415F},
                {-58.533924F, -54.008957F, -48.553772F, -41.611332F, -31.903563F, -14.375694F, -1.2022934F, -1.6646576F,
                -16.503328F, -32.834774F, -42.22161F, -48.989002F, -54.311897F, -58.704865F},
                {-58.548508F, -54.03118F, -48.58576F, -41.66139F, -31.992785F, -14.625607F, -1.2556305F, -1.6027145F,
                -16.22156F, -32.690037F, -42.113842F, -48.898804F, -54.231495F, -58.63235F},
                {-58.569824F, -54.05898F, -48.625286F, -41.719055F, -32.08993F, -14.8797F, -1.3101768F, -1.5420113F,
                -15.944721F, -32.553253F, -42.01503F, -48.817684F, -54.16244F, -58.57032F},
                {-58.59864F, -54.095436F, -48.672222F, -41.785515F, -32.194855F, -15.137962F, -1.3659248F, -1.482563F,
                -15.672806F, -32.42457F, -41.92384F, -48.74605F, -54.101215F, -58.51709F},
                {-58.637405F, -54.141888F, -48.729084F, -41.86026F, -32.307705F, -15.400623F, -1.422905F, -1.4243279F,
                -15.405544F, -32.303734F, -41.84087F, -48.68101F, -54.04677F, -58.47056F}};
	/**
	 * Used as is at 22050 Hz. Like kernel44100 it has 51 rows, indexed by kernelInput 0 to 50, and
	 * renderPartials reads 14 taps per row through deepIdx.
	 */
	final static float kernel22050[][] = new float[][] {{2.2777111e-07F, 3.9804678e-07F, 7.909291e-07F, 1.9325041e-06F, 7.601135e-06F, 0.499966F,
                1.0F, 0.50003403F, 7.5967214e-06F, 1.9256079e-06F, 7.819164e-07F, 3.9672344e-07F, 2.2890832e-07F,
                1.4789025e-07F},
                {4.8007252e-05F, 8.330599e-05F, 0.00016542558F, 0.00041262907F, 0.001635523F, 0.4925104F, 0.99993545F,
                0.50750077F, 0.0016959434F, 0.000421034F, 0.0001673182F, 8.365365e-05F, 4.7752445e-05F, 2.957163e-05F},
                {9.509382e-05F, 0.00016492748F, 0.0003278438F, 0.00081355835F, 0.0032034176F, 0.4850689F, 0.9997431F,
                0.51497424F, 0.003445163F, 0.00084815855F, 0.00033688065F, 0.00016763549F, 9.553251e-05F,
                5.9485774e-05F},
                {0.0001419016F, 0.00024570958F, 0.00048653918F, 0.0012047173F, 0.0047119F, 0.4776393F, 0.9994231F,
                0.5224565F, 0.0052558337F, 0.0012834611F, 0.000507911F, 0.00025291543F, 0.00014408719F, 8.967976e-05F},
                {0.00018719862F, 0.0003238654F, 0.0006498353F, 0.0015935551F, 0.0061487677F, 0.4702037F, 0.9989737F,
                0.52996683F, 0.0071178377F, 0.0017359215F, 0.0006887095F, 0.00033730222F, 0.00019201629F,
                0.00012099754F},
                {0.0002323193F, 0.0004021177F, 0.00080316886F, 0.0019656098F, 0.0075418623F, 0.46280882F, 0.9983987F,
                0.5374559F, 0.009055139F, 0.0021879917F, 0.00086467556F, 0.00042395203F, 0.00024081238F, 0.00015130223F},
                {0.00027712036F, 0.00047853164F, 0.000953059F, 0.0023272792F, 0.00887704F, 0.45543247F, 0.99769604F,
                0.54494697F, 0.011055081F, 0.0026473117F, 0.0010424562F, 0.0005109844F, 0.00029037474F, 0.0001822499F},
                {0.00031878235F, 0.0005652898F, 0.0010932912F, 0.0026701454F, 0.010300019F, 0.44774163F, 0.99683106F,
                0.5527672F, 0.013297949F, 0.0030988662F, 0.0012175034F, 0.00061071065F, 0.00033712634F, 0.00021238805F},
                {0.00036182287F, 0.0006386926F, 0.0012371198F, 0.0030125617F, 0.0115221795F, 0.44040924F, 0.9958706F,
                0.5602534F, 0.015430496F, 0.0035727106F, 0.0013994594F, 0.000698682F, 0.0003867081F, 0.00024330155F},
                {0.00040418573F, 0.00071072526F, 0.0013765177F, 0.003344332F, 0.012689628F, 0.43309936F, 0.994783F,
                0.56773746F, 0.017628428F, 0.004053145F, 0.0015820942F, 0.0007875699F, 0.0004367542F, 0.00027433957F},
                {0.0004446901F, 0.00078057614F, 0.0015197044F, 0.0036710696F, 0.013789274F, 0.425795F, 0.9935648F,
                0.5752391F, 0.019883454F, 0.0045500277F, 0.0017733796F, 0.00087513827F, 0.000485758F, 0.00030619506F},
                {0.00048506144F, 0.00084937655F, 0.0016526546F, 0.003982293F, 0.014850681F, 0.41853884F, 0.99222565F,
                0.58270806F, 0.022215225F, 0.005043869F, 0.0019591115F, 0.0009643153F, 0.0005356077F, 0.00033701234F},
                {0.00052465306F, 0.0009164119F, 0.0017811323F, 0.004282458F, 0.01585957F, 0.4113104F, 0.9907608F,
                0.59016854F, 0.02461379F, 0.0055431975F, 0.0021453253F, 0.0010540027F, 0.00058582565F, 0.0003680152F},
                {0.0005740737F, 0.00097340625F, 0.0019135281F, 0.004615456F, 0.016745493F, 0.40395835F, 0.9891261F,
                0.5977996F, 0.02705384F, 0.006118167F, 0.0023372404F, 0.001138054F, 0.0006483618F, 0.0003950491F},
                {0.0006114628F, 0.0010370354F, 0.0020346895F, 0.0048943646F, 0.017652472F, 0.39679295F, 0.98740906F,
                0.6052353F, 0.029591953F, 0.006630002F, 0.0025247927F, 0.0012279332F, 0.00069810264F, 0.00042533956F},
                {0.00064794015F, 0.001098479F, 0.0021515833F, 0.0051615085F, 0.018509235F, 0.38966137F, 0.98556775F,
                0.6126558F, 0.032197684F, 0.0071457024F, 0.0027129445F, 0.0013177665F, 0.00074811256F, 0.0004559785F},
                {0.0006823872F, 0.0011579116F, 0.0022714601F, 0.0054219966F, 0.019302323F, 0.38254556F, 0.98359555F,
                0.62008345F, 0.03486581F, 0.007677205F, 0.0029081583F, 0.0014055227F, 0.0007967204F, 0.00048713357F},
                {0.0007165721F, 0.0012157776F, 0.002380908F, 0.005668119F, 0.020063305F, 0.37548533F, 0.9815087F,
                0.6274664F, 0.037611775F, 0.008202048F, 0.0030969325F, 0.001494683F, 0.00084588426F, 0.0005170451F},
                {0.00074970035F, 0.0012715177F, 0.0024856739F, 0.005902531F, 0.020776967F, 0.3684628F, 0.9792994F,
                0.6348287F, 0.040427007F, 0.008729646F, 0.0032855603F, 0.0015837948F, 0.0008951046F, 0.00054709305F},
                {0.000780045F, 0.0013347724F, 0.0025800266F, 0.006120263F, 0.021559387F, 0.3611525F, 0.9768741F,
                0.6424786F, 0.043519847F, 0.009236679F, 0.0034722788F, 0.0016830763F, 0.0009404258F, 0.00057703874F},
                {0.000810899F, 0.001386299F, 0.002676434F, 0.006333463F, 0.022179836F, 0.3542099F, 0.97441804F,
                0.6497913F, 0.04647911F, 0.009769439F, 0.0036603496F, 0.0017711895F, 0.000988879F, 0.0006065335F},
                {0.00084051694F, 0.0014360532F, 0.002769257F, 0.0065365685F, 0.022756657F, 0.3473091F, 0.9718426F,
                0.6570761F, 0.049510438F, 0.010304863F, 0.0038479455F, 0.001858434F, 0.0010364554F, 0.00063535984F},
                {0.00086803955F, 0.0014837679F, 0.0028639091F, 0.006730503F, 0.023273896F, 0.3404348F, 0.9691378F,
                0.6643571F, 0.05260761F, 0.010853702F, 0.004041121F, 0.001943009F, 0.0010826283F, 0.0006648868F},
                {0.00089533115F, 0.0015289983F, 0.0029476748F, 0.0069112782F, 0.023764322F, 0.33362147F, 0.9663242F,
                0.6715832F, 0.055781964F, 0.0113918185F, 0.0042267297F, 0.0020288648F, 0.0011296228F, 0.00069332885F},
                {0.00092133984F, 0.0015725138F, 0.003027784F, 0.007081909F, 0.024213864F, 0.32685426F, 0.963394F,
                0.67877537F, 0.059029233F, 0.011930928F, 0.004411234F, 0.0021135856F, 0.0011755077F, 0.0007209872F},
                {0.0009461812F, 0.0016139676F, 0.0031034544F, 0.0072422423F, 0.024622744F, 0.32013273F, 0.96034694F,
                0.6859337F, 0.062349427F, 0.012470557F, 0.004594017F, 0.0021974654F, 0.001220734F, 0.00074812776F},
                {0.0009697441F, 0.0016528805F, 0.0031744184F, 0.0073909014F, 0.024991529F, 0.31346047F, 0.9571843F,
                0.6930553F, 0.06574089F, 0.013008931F, 0.004775449F, 0.0022803948F, 0.001265681F, 0.0007751997F},
                {0.0009920583F, 0.0016898654F, 0.0032419767F, 0.0075295013F, 0.025321933F, 0.3068384F, 0.9539076F,
                0.7001366F, 0.06920548F, 0.013546646F, 0.004955355F, 0.0023615626F, 0.0013094576F, 0.0008014832F},
                {0.0010121285F, 0.0017251085F, 0.0033107148F, 0.0076581067F, 0.025597949F, 0.30025154F, 0.9505043F,
                0.70720273F, 0.07274007F, 0.014095791F, 0.005139028F, 0.0024393415F, 0.0013513707F, 0.00082820264F},
                {0.0010319157F, 0.0017575719F, 0.0033688436F, 0.007775251F, 0.025853109F, 0.29373118F, 0.9470005F,
                0.7142028F, 0.076350905F, 0.014629868F, 0.0053142933F, 0.0025183032F, 0.0013938287F, 0.000853622F},
                {0.0010504472F, 0.0017883396F, 0.0034233157F, 0.0078826845F, 0.026072755F, 0.2872637F, 0.9433857F,
                0.7211575F, 0.08003574F, 0.015161537F, 0.0054871095F, 0.0025954458F, 0.0014348129F, 0.00087807287F},
                {0.0010664758F, 0.0018240395F, 0.0034666848F, 0.007974765F, 0.026346285F, 0.28053975F, 0.9395107F,
                0.72834945F, 0.084027775F, 0.015655003F, 0.005658111F, 0.002680267F, 0.0014714785F, 0.0009029792F},
                {0.001082491F, 0.0018499244F, 0.0035119876F, 0.008061577F, 0.026494212F, 0.2741824F, 0.9356713F,
                0.7352084F, 0.08786112F, 0.016178336F, 0.0058254483F, 0.002754436F, 0.0015109032F, 0.00092644524F},
                {0.001097338F, 0.0018739232F, 0.0035539428F, 0.008138845F, 0.026609102F, 0.2678817F, 0.93172485F,
                0.7420156F, 0.09176816F, 0.016697383F, 0.005989857F, 0.002826175F, 0.0015488577F, 0.0009489231F},
                {0.0011098431F, 0.0018964825F, 0.0035967014F, 0.008205282F, 0.026675176F, 0.26162532F, 0.9276557F,
                0.74879503F, 0.09574791F, 0.017224867F, 0.006156391F, 0.0028936218F, 0.001584474F, 0.00097168813F},
                {0.0011221181F, 0.0019158332F, 0.003629664F, 0.008262236F, 0.026725892F, 0.25544012F, 0.9234956F,
                0.75549704F, 0.09980161F, 0.017732833F, 0.0063139317F, 0.002961808F, 0.001620575F, 0.0009929895F},
                {0.0011332602F, 0.001933457F, 0.0036591343F, 0.008310217F, 0.026746258F, 0.24931364F, 0.91923225F,
                0.7621429F, 0.103929415F, 0.018234644F, 0.0064675496F, 0.0030274747F, 0.0016549552F, 0.0010131431F},
                {0.0011525298F, 0.0019396679F, 0.0036861168F, 0.008374407F, 0.026644908F, 0.2431305F, 0.91473466F,
                0.76891774F, 0.10817386F, 0.018820515F, 0.0066083334F, 0.0030902752F, 0.0016996353F, 0.0010254659F},
                {0.0011610319F, 0.0019527925F, 0.0037063656F, 0.008402812F, 0.026606167F, 0.23712581F, 0.91026145F,
                0.7754473F, 0.11245173F, 0.019307824F, 0.0067528533F, 0.0031524117F, 0.0017315994F, 0.0010440846F},
                {0.0011684472F, 0.0019642722F, 0.0037232393F, 0.0084226485F, 0.026539754F, 0.23118256F, 0.9056884F,
                0.7819149F, 0.11680343F, 0.019786846F, 0.006892734F, 0.0032117344F, 0.0017616696F, 0.0010615074F},
                {0.0011735901F, 0.001974075F, 0.003741504F, 0.008430351F, 0.026430076F, 0.22529487F, 0.9010002F,
                0.78833944F, 0.12122719F, 0.020270497F, 0.007033995F, 0.0032648542F, 0.0017895269F, 0.0010792275F},
                {0.0011784586F, 0.0019811655F, 0.0037496446F, 0.008432003F, 0.026310433F, 0.21947724F, 0.89622843F,
                0.79467994F, 0.12572525F, 0.02073035F, 0.007164128F, 0.0033197785F, 0.0018170255F, 0.0010950867F},
                {0.0011823454F, 0.0019863679F, 0.003755155F, 0.008424794F, 0.026165843F, 0.21372567F, 0.89136326F,
                0.80095047F, 0.13029458F, 0.021179255F, 0.0072897696F, 0.0033708748F, 0.0018428088F, 0.0011097604F},
                {0.0011838464F, 0.0019950015F, 0.0037494223F, 0.008405414F, 0.026064705F, 0.20774859F, 0.88620263F,
                0.8074023F, 0.13519762F, 0.021568887F, 0.007412315F, 0.00342734F, 0.0018631668F, 0.0011245775F},
                {0.0011852445F, 0.0019956673F, 0.0037465931F, 0.008381522F, 0.025870303F, 0.20212835F, 0.88114345F,
                0.81353307F, 0.139914F, 0.021993233F, 0.007527034F, 0.003473463F, 0.001886163F, 0.0011375061F},
                {0.0011845342F, 0.0019958646F, 0.0037448679F, 0.008346492F, 0.02563777F, 0.19656709F, 0.87597466F,
                0.8196117F, 0.14470558F, 0.022419343F, 0.0076405536F, 0.003512919F, 0.0019057787F, 0.0011502506F},
                {0.0011838691F, 0.001993206F, 0.0037351788F, 0.008306792F, 0.025399307F, 0.19108F, 0.8707337F,
                0.82559514F, 0.14956625F, 0.02281714F, 0.00774318F, 0.003552628F, 0.0019248859F, 0.0011607979F},
                {0.0011818834F, 0.0019881125F, 0.003721449F, 0.008259056F, 0.025139736F, 0.18566057F, 0.8654032F,
                0.83150387F, 0.15449768F, 0.023200545F, 0.007839852F, 0.0035897125F, 0.0019427871F, 0.0011705299F},
                {0.001178986F, 0.0019817594F, 0.0037045511F, 0.008204408F, 0.02486013F, 0.180308F, 0.85998553F,
                0.83733535F, 0.15950118F, 0.023568792F, 0.007929547F, 0.0036233948F, 0.0019582943F, 0.0011789186F},
                {0.0011750812F, 0.0019734595F, 0.0036845873F, 0.00814187F, 0.024561632F, 0.17502573F, 0.85448366F,
                0.84308594F, 0.16457342F, 0.023920571F, 0.008013235F, 0.0036534015F, 0.001972147F, 0.0011861662F},
                {0.001169849F, 0.0019629335F, 0.0036605445F, 0.008072108F, 0.024244582F, 0.16981219F, 0.8488965F,
                0.84875745F, 0.169716F, 0.024255672F, 0.008090146F, 0.003680861F, 0.0019845476F, 0.0011925375F}};
	/**
	 * Point at the twiddle tables for the transform in progress; fftButterflies and forwardFft
	 * reassign them on every call.
	 */
	private float twiddleCos[];
	private float twiddleSin[];
	/**
	 * Aliases set at the start of forwardFft to fftRe, fftIm, fftCos and fftSin.
	 */
	private float workRe[];
	private float workIm[];
	private float workCos[];
	private float workSin[];

	/**
	 * Phase pairs for the current partial: index 0 holds the negated value and index 1 the plain
	 * value, and deflate picks one per kernel tap. tapA holds sine values and tapB cosine values.
	 */
	private final float[] tapA = new float[2];
	private final float[] tapB = new float[2];
	private final float offset = 0;
	/**
	 * Largest absolute sample seen by windowFrame since the last reset(); getGain returns it.
	 */
	private float peakLevel = 0;
	/**
	 * Samples between frames, frameSize / groupSize with integer division.
	 */
	private final int hopSize;
	
	/**
	 * Seconds per hop, hopSize / sampleRate.
	 */
	private final float binStep;
	/**
	 * Radians a 1 Hz sinusoid advances in one hop; renderPartials multiplies it by a partial's
	 * frequency.
	 */
	private final float angularStep;
	/**
	 * Hertz per FFT bin, sampleRate / frameSize; for example 44100 / 1024 is about 43.07.
	 */
	private float frameRate;

	// One full cosine period, with one extra entry for interpolation.
	private final float cosTable[] = new float[1025];

	/**
	 * Pair tables from buildBitReverse, one for each transform size that fftButterflies has tables
	 * for.
	 */
	private final int[] bitReverse128 = new int[128];
	private final int[] bitReverse256 = new int[256];
	private final int[] bitReverse512 = new int[512];
	private final int[] bitReverse1024 = new int[1024];

	/**
	 * Toggled by release() to decide which of bufferA and bufferB is active.
	 */
	private boolean useBufferA = true;

	/**
	 * Half a bin in hertz; a partial inherits phase only from a previous partial closer than this.
	 */
	private final float binTolerance;
	/**
	 * Bins per hertz, the reciprocal of frameRate.
	 */
	private final float binScale;
	/**
	 * Per channel, the rank passed to the previous renderPartials call, which bounds the match
	 * search. It has the same length as bufferA's first dimension, so the channelId check in
	 * renderPartials covers it too.
	 */
	private final int[] lastCounts = new int[EngineSettings.getInstance().getPaddingFrames()];
	private final float[][] activeKernel;

	private final int frameSize;

	/**
	 * Reads the engine settings once, picks the kernel for the sample rate and derives the hop and
	 * bin constants. It then allocates the work and partial buffers and precomputes the cosine
	 * table, bit-reversal tables, twiddles and both windows. activeBuffer and spareBuffer stay
	 * null until release() first runs.
	 */
	public SpectrumAnalyzer() {
		EngineSettings settings = EngineSettings.getInstance();
		final int sampleRate = settings.getSampleRate();
		final int frameSize = settings.getFrameSize();
		final int groupSize = settings.getGroupSize();
		
		if (settings.getSampleRate() == 22050) {
			activeKernel = kernel22050;
		} else if (settings.getSampleRate() == 44100) {
			// This kernel is tabulated in decibels, so it is turned into linear gain like
			// kernel22050.
			activeKernel = new float[kernel44100.length][];
			for (int row = 0; row < kernel44100.length; row++) {
				activeKernel[row] = new float[kernel44100[row].length];
				// The conversion is 10^(dB / 20); 0 dB gives 1.0 and about -6.02 dB gives about
				// 0.5.
				for (int tap = 0; tap < kernel44100[row].length; tap++)
					activeKernel[row][tap] = (float) Math.pow(10.0, kernel44100[row][tap] * 0.05);
			}
		} else {
			// Any other rate stops construction.
			throw new RuntimeException("Bad sample rate " + settings.getSampleRate());
		}

		// For example, a frameSize of 1024 with groupSize 4 gives a hop of 256 samples.
		this.hopSize = frameSize / groupSize;

		this.binStep = ((float) this.hopSize) / sampleRate;
		// With a hop of 256 at 44100 Hz this is about 0.0365 radians per hertz.
		this.angularStep = (float) ((2 * Math.PI) * binStep);
		this.frameRate = (float) sampleRate / frameSize;
		// At 44100 Hz and frameSize 1024 this is about 21.5 Hz.
		this.binTolerance = this.frameRate * 0.5f;
		this.binScale = (float) 1 / this.frameRate;
		this.frameSize = frameSize;
		this.frameRate = (float) sampleRate / this.frameSize;

		// Each twiddle table holds N/2 entries for an N-point transform, which is the range both
		// the butterfly loop and the combine loop index.
		twiddleCos1024 = new float[512];
		twiddleSin1024 = new float[512];

		twiddleCos512 = new float[256];
		twiddleSin512 = new float[256];

		twiddleSin256 = new float[128];
		twiddleCos256 = new float[128];

		twiddleCos128 = new float[64];
		twiddleSin128 = new float[64];

		// Work arrays for forwardFft; they are frameSize long, but forwardFft uses only length/2
		// entries.
		fftRe = new float[this.frameSize];
		fftIm   = new float[this.frameSize];
		fftCos = new float[this.frameSize];
		fftSin = new float[this.frameSize];
		windowHalf = new float[this.frameSize / 2];
		// prevPhase and phaseDelta are indexed by bin and keep their values across toPolar calls.
		prevPhase = new float[this.frameSize];
		phaseDelta = new float[this.frameSize];

		// Partial state per channel (paddingFrames) and per slot (warmupFrames + 1): frequency in
		// hertz, phase in radians and bin index.
		this.bufferA = new float[EngineSettings.getInstance()
		                         .getPaddingFrames()][EngineSettings.getInstance()
		                                              .getWarmupFrames() + 1][3];
		this.bufferB = new float[EngineSettings.getInstance()
		                         .getPaddingFrames()][EngineSettings.getInstance()
		                                              .getWarmupFrames() + 1][3];

		// Entry 1024 repeats entry 0, so interpolation at index 1023 can read index + 1.
		for (int ii = 0; ii < 1025; ii++) {
			cosTable[ii] = (float) Math.cos(ii * 2 * Math.PI / 1024.0);
		}

		buildBitReverse(128, bitReverse128);
		buildBitReverse(256, bitReverse256);
		buildBitReverse(512, bitReverse512);
		buildBitReverse(1024, bitReverse1024);

		// The angles are negative, so these twiddles give forward transforms.
		for (int ii = 0; ii < 512; ii++) {
			twiddleCos1024[ii] = (float) Math.cos(ii * -(2 * Math.PI)
					/ 1024.0);
			twiddleSin1024[ii] = (float) Math.sin(ii * -(2 * Math.PI)
					/ 1024.0);
		}

		for (int ii = 0; ii < 256; ii++) {
			twiddleCos512[ii] = (float) Math.cos(ii * -(2 * Math.PI) / 512.0);
			twiddleSin512[ii] = (float) Math.sin(ii * -(2 * Math.PI) / 512.0);
		}

		for (int ii = 0; ii < 128; ii++) {
			twiddleCos256[ii] = (float) Math.cos(ii * -(2 * Math.PI) / 256.0);
			twiddleSin256[ii] = (float) Math.sin(ii * -(2 * Math.PI) / 256.0);
		}

		for (int ii = 0; ii < 64; ii++) {
			twiddleCos128[ii] = (float) Math.cos(ii * -(2 * Math.PI) / 128.0);
			twiddleSin128[ii] = (float) Math.sin(ii * -(2 * Math.PI) / 128.0);
		}

		// Periodic Hann window: window[0] is 0 and window[frameSize/2] is 1.
		window = new float[this.frameSize];
		for (int ii = 0; ii < window.length; ii++) {
			window[ii] = (float) (0.5 - 0.5 * Math.cos((2 * Math.PI) * ii
					/ this.frameSize));
		}

		// The falling half of a Hann window twice frameSize long. At index 0 the cosine is cos(PI)
		// = -1, giving 1.0, and the values fall toward 0.5 at the last index.
		for (int ii = 0; ii < this.frameSize / 2; ii++) {
			windowHalf[ii] = (float) (0.5 - 0.5 * Math
					.cos((2 * Math.PI)
							* (((float) this.frameSize + ii)
							/ (this.frameSize * 2))));
		}
	}

	/**
	 * Builds the bit-reversal permutation for an FFT of the given order.
	 */
	private static strictfp void buildBitReverse(int order, int[] bitReverse1024) {
		int j;
		int half = order / 2;

		j = 0;
		// Entry 0 keeps its default 0, and the last index reverses to itself; the loop fills the
		// rest.
		bitReverse1024[order - 1] = order - 1;

		for (int ii = 1; ii < order - 1; ii++) {
			// Setting entry ii to itself also overwrites a partner written earlier. The finished
			// table therefore maps the lower index of each pair to its partner and the higher
			// index to itself, so the swap loop in fftButterflies exchanges each pair once. For
			// order 8 the result is [1]=4, [3]=6, [4]=4, [6]=6.
			bitReverse1024[ii] = ii;
			int mask = half;
			// Adds one to j in reversed bit order: it clears set bits from the top down, then sets
			// the first clear one.
			while (j >= mask) {
				j = j - mask;
				mask = mask / 2;
			}
			j = j + mask;
			if (ii < j) {
				bitReverse1024[ii] = j;
				bitReverse1024[j] = ii;
			}

		}
	}

	/**
	 * Runs an in-place, unscaled radix-2 decimation-in-time forward FFT on re and im. It first
	 * permutes the arrays into bit-reversed order, then runs log2(length) butterfly passes. As a
	 * side effect it points twiddleCos and twiddleSin at the tables for length.
	 */
	private final strictfp void fftButterflies(float[] re, float[] im, int length) {
		int pass;
		int twiddleIncrement;
		int doneWings;
		int useWings;

		float scaleCosA, tmpScaleCosA;
		float scaleSinA, tmpScaleSinA;

		int twiddleIdx;

		float fftSplat;

		// For example, length 1024 gives 10 passes.
		pass = (int) (Math.log(length) / Math.log(2.0));

		int[] reverseSwap;
		// Only 128, 256, 512 and 1024 have their own tables; any other length uses the 256-point
		// permutation.
		if (length == 512) {
			reverseSwap = bitReverse512;
		} else if (length == 1024) {
			reverseSwap = bitReverse1024;
		} else if (length == 128) {
			reverseSwap = bitReverse128;
		} else {
			reverseSwap = bitReverse256;
		}

		// Entries 0 and length-1 never move, so the loop skips them.
		for (int ii = 1; ii < length - 1; ii++) {
			fftSplat = re[ii];
			re[ii] = re[reverseSwap[ii]];
			re[reverseSwap[ii]] = fftSplat;
			fftSplat = im[ii];
			im[ii] = im[reverseSwap[ii]];
			im[reverseSwap[ii]] = fftSplat;
		}

		// For a length outside these four, the twiddle fields keep whatever they pointed at
		// before.
		if (length == 256) {
			this.twiddleCos = twiddleCos256;
			this.twiddleSin = twiddleSin256;
		} else if (length == 512) {
			this.twiddleCos = twiddleCos512;
			this.twiddleSin = twiddleSin512;
		} else if (length == 1024) {
			this.twiddleCos = twiddleCos1024;
			this.twiddleSin = twiddleSin1024;
		} else if (length == 128) {
			this.twiddleCos = twiddleCos128;
			this.twiddleSin = twiddleSin128;
		}

		// Butterfly passes; the wing size starts at 1 and doubles each pass.
		doneWings = 1;
		for (int ii = 0; ii < pass; ii++) {
			useWings = doneWings + doneWings;

			twiddleIdx = 0;
			// The twiddle stride is length / (2 * doneWings). For length 8, the first pass uses
			// only index 0 with stride 4, and the last pass uses indexes 0 to 3 with stride 1, so
			// the indexes stay below length/2.
			twiddleIncrement = 1 << (pass - ii - 1);

			for (int loopWings = 0; loopWings < doneWings; loopWings++) {
				// Get the A wing values.
				tmpScaleCosA = twiddleCos[twiddleIdx];
				tmpScaleSinA = twiddleSin[twiddleIdx];
				twiddleIdx = twiddleIdx + twiddleIncrement;

				for (int twiddleBF = loopWings; twiddleBF < length; twiddleBF = twiddleBF
						+ useWings) {
					// Complex product of the upper wing with the twiddle.
					scaleCosA = re[twiddleBF + doneWings] * tmpScaleCosA
							- im[twiddleBF + doneWings] * tmpScaleSinA;

					scaleSinA = re[twiddleBF + doneWings] * tmpScaleSinA
							+ im[twiddleBF + doneWings] * tmpScaleCosA;

					// The upper output is written first, because it needs the old re[twiddleBF]
					// and im[twiddleBF] that the next two lines replace.
					re[twiddleBF + doneWings] = re[twiddleBF] - scaleCosA;
					im[twiddleBF + doneWings] = im[twiddleBF] - scaleSinA;

					re[twiddleBF] = re[twiddleBF] + scaleCosA;
					im[twiddleBF] = scaleSinA + im[twiddleBF];

				}
			}
			doneWings = useWings;
		}
	}

	@Override
	public final strictfp float windowFrame(float[] left, float[] right, int length) {
		float power = 0;
		float gain = 0;

		for (int ii = 0; ii < length; ii++) {
			float sample = left[ii];
			if (AudioMath.abs(sample) > gain) {
				gain = AudioMath.abs(sample);
			}

			right[ii] = window[ii] * sample;

			power += sample * sample;
		}

		if (gain > peakLevel) {
			peakLevel = gain;
		}
		
		// A constant 0.5 frame returns about -6.02 dB; an all-zero frame takes log10(0), which is
		// negative infinity.
		return (float) (20 * Math.log10(Math.sqrt(power / length)));
	}

	private final float[] prevPhase;

	private final float[] phaseDelta;
	
	private final float[] windowHalf;

	private final float[][][] bufferA;
	private final float[][][] bufferB;

	private float[][][] activeBuffer;
	private float[][][] spareBuffer;

	private final float[] window;

	@Override
	public final strictfp void reset() {
		peakLevel = 0;
	}


	@Override
	public final strictfp void mixSegment(float[] toBuff, float[] fromBuff, int destOffset, int srcOffset, int length,
			float upperBootLeg) {
		for (int i = 0; i < length; i++) {
			toBuff[i + destOffset] += fromBuff[i + srcOffset] * upperBootLeg;
		}
	}

	/**
	 * Synthesises up to rank partials of one channel into a spectrum. channelData[i] holds a
	 * frequency in hertz and a level in decibels. The real part is added into real and the
	 * imaginary part into imaginary. Each partial's phase continues from the closest partial
	 * of the previous frame.
	 */
	@Override
	public final strictfp void renderPartials(float[][] channelData, float[] real, float[] imaginary, int rank, float level, int channelId) {
		float accumA;
		float mm;
		float sub;
		float bestMinimunSub;
		int skipAmount;

		int dry;
		int wet;
		// This is the same getMaxFrequency value that toPolar subtracts from each bin's decibels,
		// and adding it into daOut reverses that offset.
		float grainSize = EngineSettings.getInstance().getMaxFrequency();

		// Channels beyond the buffers return without touching the spectrum or lastCounts.
		if (channelId >= activeBuffer.length) {
			return;
		}

		// One less than the partial slots per channel (warmupFrames + 1), since the walk reads
		// slot wet + 1.
		int searchLimit = EngineSettings.getInstance().getWarmupFrames();

		// Slot where the previous partial's match ended. Each search starts here, so matched slots
		// never move backwards within a frame.
		skipAmount = 0;
		for (dry = 0; dry < rank; dry++) {
			float a = channelData[dry][0];
			accumA = activeBuffer[channelId][skipAmount][0] - a;
			bestMinimunSub = accumA * accumA;

			// Walk forward from the last match while the previous frame's partials get closer.
			for (wet = skipAmount; wet < searchLimit; wet++) {

				accumA = activeBuffer[channelId][wet + 1][0] - a;
				sub = accumA * accumA;

				// A step is kept only while it strictly shrinks the squared distance and wet is
				// below the last frame's count. The first failing step ends the walk, leaving wet
				// on the closest slot reached.
				if (sub < bestMinimunSub && wet < lastCounts[channelId]) {
					bestMinimunSub = sub;
				} else {
					break;
				}
			}

			float deviation;
			int pitchShift;
			// For example, with a tolerance of 21.5 Hz, 440 Hz continues a previous 450 Hz partial
			// but not a 470 Hz one.
			if (AudioMath.abs(activeBuffer[channelId][wet][0] - a) < binTolerance) {
				deviation = activeBuffer[channelId][wet][1];
				pitchShift = (int) activeBuffer[channelId][wet][2];
			} else {
				deviation = 0;
				pitchShift = 0;
				// Resetting wet means an unmatched partial does not move the search start for the
				// next partial.
				wet = skipAmount;
			}

			// For example, 440 Hz at 43.07 Hz per bin is 10.22 bins, so it rounds to bin 10 and
			// kernelInput becomes 22.
			float binOfInterest = (a * binScale);
			int ultimateBinIndex = (int) (0.5f + binOfInterest);

			// Partials whose rounded bin is above frameSize/2 - 5 add nothing to the spectrum and
			// leave their spareBuffer slot as it was.
			if (ultimateBinIndex <= (frameSize / 2) - 5) {
				// The distance to the nearest bin centre is at most half a bin, so kernelInput
				// runs from 0 to 50, one kernel row per hundredth of a bin.
				int kernelInput = (int) (AudioMath.abs(binOfInterest - ultimateBinIndex) * 100.0f + 0.5f);

				// Partial level plus channel level plus the offset toPolar removed, all in
				// decibels.
				float daOut = channelData[dry][1] + level + grainSize;

				// The phase is the matched partial's stored phase, plus one hop of advance at
				// frequency a, plus PI for each bin between the matched partial's bin and this
				// one. An unmatched partial uses 0 for both the stored phase and the bin.
				mm = (float) ((angularStep * a)
						+ ((ultimateBinIndex - pitchShift) * Math.PI)) + deviation;

				// The phase is wrapped below 2 PI and stored before the lift for negative values
				// below, so a stored phase can be negative.
				while (mm >= 6.2831855f) {
					mm -= 6.2831855f;
				}

				spareBuffer[channelId][dry][0] = a;
				spareBuffer[channelId][dry][1] = mm;
				spareBuffer[channelId][dry][2] = ultimateBinIndex;

				// Only one period is added, so the table lookup needs mm to be at least -2 PI
				// here.
				if (mm < 0) {
					mm += 6.2831855f;
				}

				// Scale the phase to the 1024-entry period of the cosine table.
				float interpolatedTableLookup = (float) (mm * 162.97466172610083);
				// For example, mm = PI/2 scales to 256.0, and cosTable[256] is cos(PI/2) = 0.
				int tableOffset = (int) interpolatedTableLookup;

				float subFraction = (interpolatedTableLookup - tableOffset);
				float base = cosTable[tableOffset];
				// sub is cos(mm), linearly interpolated between neighbouring entries.
				sub = (cosTable[tableOffset + 1] - base) * subFraction + base;

				// Moving 768 of 1024 entries adds 3 PI/2, so acc4 is cos(mm + 3 PI/2) = sin(mm).
				int quarterOffset = tableOffset + 768;
				if (quarterOffset >= 1024) {
					quarterOffset -= 1024;
				}
				base = cosTable[quarterOffset];
				float acc4 = base + (cosTable[quarterOffset + 1] - base) * subFraction;

				// Half a period on, acc1 is cos(mm + PI) = -cos(mm).
				tableOffset += 512;
				if (tableOffset >= 1024) {
					tableOffset -= 1024;
				}
				base = cosTable[tableOffset];
				float acc1 = (cosTable[tableOffset + 1] - base) * subFraction + base;

				// acc3 is cos(mm + 5 PI/2) = -sin(mm).
				quarterOffset += 512;
				if (quarterOffset >= 1024) {
					quarterOffset -= 1024;
				}
				base = cosTable[quarterOffset];
				float acc3 = (cosTable[quarterOffset + 1] - base) * subFraction + base;

				// This gives tapA = {-sin, sin} and tapB = {-cos, cos}.
				tapA[0] = acc3;
				tapA[1] = acc4;

				tapB[0] = acc1;
				tapB[1] = sub;

				int binShift = 0;
				int deepIdx = 0;
				int deepAdd = 1;

				// Partials below the bin centre walk the kernel backwards.
				if (binOfInterest < ultimateBinIndex) {
					// The 14 positions move one bin lower and deepIdx starts at the last tap, so
					// the kernel is read in mirror order.
					binShift = -1;
					deepIdx = 13;
					deepAdd = -1;
				}

				// For example, daOut = -20 dB gives a scaleFactor of 0.1.
				float scaleFactor = (float) Math.pow(10.0, daOut * 0.05);

				// At bin 7 or below the lowest tap, ultimateBinIndex - 7 with binShift -1, can
				// fall below zero. From bin 8 up it cannot, so the second loop indexes directly.
				if (ultimateBinIndex <= deflate.length >> 1) {
					for (int fftOffset = 0; fftOffset < deflate.length; fftOffset++) {

						// Taps cover ultimateBinIndex - 6 + binShift through ultimateBinIndex + 7
						// + binShift; for example, bin 3 with binShift 0 covers -3 to 10.
						int computeOffset = ultimateBinIndex - 6 + fftOffset + binShift;
						int phaseVector = deflate[deepIdx];

						float partial = activeKernel[kernelInput][deepIdx] * scaleFactor;

						// Negative bins fold onto the positive side with conjugated phase.
						int sign = Integer.signum(computeOffset);
						// At bin 0 signum is 0, so taps landing on DC add nothing to the imaginary
						// part.
						int bin = Math.abs(computeOffset);
						real[bin] += tapB[phaseVector] * partial;
						imaginary[bin] = tapA[phaseVector] * partial * sign + imaginary[bin];

						deepIdx += deepAdd;
					}

				} else {
					for (int fftOffset = 0; fftOffset < deflate.length; fftOffset++) {

						int computeOffset = ultimateBinIndex - 6 + fftOffset + binShift;
						int phaseVector = deflate[deepIdx];

						float partial = activeKernel[kernelInput][deepIdx] * scaleFactor;

						real[computeOffset] += tapB[phaseVector] * partial;
						imaginary[computeOffset] = tapA[phaseVector] * partial + imaginary[computeOffset];
						deepIdx += deepAdd;
					}
				}
			}

			// The next partial's search starts from this slot.
			skipAmount = wet;
		}

		// Mirror into the upper half as the complex conjugate.
		for (int i = 1; i < frameSize / 2; i++) {
			// This rewrites every index from frameSize/2 + 1 upward, replacing any kernel taps
			// that landed there. The result is Hermitian, the form whose inverse transform is
			// real.
			real[frameSize - i] = real[i];
			imaginary[frameSize - i] = imaginary[i] * -1.0f;
		}

		// The next frame's search only walks while below this count.
		lastCounts[channelId] = rank;
	}

	@Override
	public final strictfp float getGain() {
			// This is the peak since the last reset(), not just the latest frame's.
			return peakLevel;
	}

	/**
	 * Work arrays for forwardFft only; fftButterflies works in the arrays it is given.
	 */
	private final float[] fftRe;
	private final float[] fftIm;
	private final float[] fftCos;
	private final float[] fftSin;
	
	/**
	 * Runs a forward real FFT of real and imaginary, then scales and conjugates the result. It
	 * shapes the spectrum with windowHalf and makes it symmetric, then applies a second forward
	 * transform.
	 * Conjugating before a forward transform gives the conjugate of the inverse transform.
	 */
	@Override
	public final strictfp void smoothSpectrum(float[] real, float[] imaginary, int length) {
		int half = (length / 2);
		// The scale uses real.length rather than length, so real is expected to hold exactly length
		// samples.
		float scale = 1f / real.length;
		
		// Leaves the full-length complex spectrum of the real input in real and imaginary.
		forwardFft(real, imaginary, length);
		
		for (int i = 0; i < length; i++) {
			real[i] *= scale;
			imaginary[i] = imaginary[i] * -1.0f * scale;
		}

		// windowHalf has frameSize/2 entries, so length must not exceed frameSize. imaginary is
		// mirrored without negation, which keeps both parts even.
		for (int i = 0; i < half; i++) {
			// For example, bin 0 keeps full weight because windowHalf[0] is 1, and the last bins
			// are weighted near 0.5.
			real[i] *= windowHalf[i];
			imaginary[i] = windowHalf[i] * imaginary[i];
			if (i > 0) {
				real[length - i]  = real[i];
				imaginary[length - i]  = imaginary[i];
			}
		}

		// Runs the complex butterflies on the full length directly, because the shaped spectrum
		// has both real and imaginary parts.
		fftButterflies(real, imaginary, length);
	}

	/**
	 * Forward twiddles for N = 128, 256, 512 and 1024, each with N/2 entries.
	 */
	private final float[] twiddleCos128;
	private final float[] twiddleSin128;
	private final float[] twiddleCos1024;
	private final float[] twiddleSin1024;
	private final float[] twiddleCos256;
	private final float[] twiddleSin256;
	private final float[] twiddleCos512;
	private final float[] twiddleSin512;

	/**
	 * Real-input FFT computed through a half-length complex FFT.
	 */
	@Override
	public final strictfp void forwardFft(float[] real, float[] imaginary,
		int length) {
		// Takes length real samples in real and returns the full complex spectrum, real part in
		// real and imaginary part in imaginary. The work arrays are shared instance
		// fields, so calls on one instance must not overlap, and length/2 must not exceed
		// frameSize.
		int subLength = length / 2;
		// workIm receives no input; the separation loop fills it.
		workRe = fftRe;
		workIm = fftIm;
		workCos = fftCos;
		workSin = fftSin;

		// Even samples go into the real part, odd samples into the imaginary part.
		for (int z = 0; z < subLength; z++) {
			// Packing sample pairs this way means a 1024-sample input needs only a 512-point
			// complex transform.
			workRe[z] = real[z*2];
			workSin[z] = real[z*2+1];
		}

		// Transforms the packed signal Z held in workRe and workSin, in place.
		fftButterflies(workRe, workSin, subLength);

		// After separation, newRe and newIm hold the even-sample spectrum E. wIm holds the real
		// part and wRe the imaginary part of the odd-sample spectrum O.
		float[] newRe = workRe;
		float[] newIm = workIm;
		float[] wRe = workCos;
		float[] wIm = workSin;

		int quarter = subLength / 2;

		// Separate the spectra of the even and the odd samples.
		for (int i = 1; i < quarter; i++) {
			// Uses E[k] = (Z[k] + conj Z[N-k]) / 2 and O[k] = (Z[k] - conj Z[N-k]) / 2i, writing
			// index i and its mirror in the same step.
			float mirrorRe = newRe[subLength - i];
			float avgRe = (newRe[i] + mirrorRe) * 0.5f;
			newRe[i] = avgRe;
			wRe[i] = (avgRe - mirrorRe) * -1.0f;
			newRe[subLength - i] = avgRe;
			wRe[subLength - i] = wRe[i] * -1.0f;

			float avgIm = (wIm[i] + wIm[subLength - i]) * 0.5f;
			wIm[i] = avgIm;
			float diffIm = avgIm - wIm[subLength - i];
			newIm[i] = diffIm;
			newIm[subLength - i] = diffIm;
			wIm[subLength - i] = avgIm;
			// E is conjugate-symmetric, so the mirror entry ends up as -diffIm, replacing the
			// earlier write.
			newIm[subLength - i] = diffIm * -1.0f;
		}

		// Indexes 0 and quarter are their own mirrors, so the loop skips them. There, Z already
		// holds E's real part in newRe and O's real part in wIm, and both imaginary parts are
		// zero.
		newIm[0] = 0;
		wRe[0] = 0;
		wRe[quarter] = 0;
		newIm[quarter] = 0;
		
		// The combine step needs the full-length tables, whose length/2 entries match the z range
		// below.
		if (length == 1024) {
			twiddleCos = twiddleCos1024;
			twiddleSin = twiddleSin1024;
		} else if (length == 512) {
			twiddleCos = twiddleCos512;
			twiddleSin = twiddleSin512;
		} else if (length == 256) {
			twiddleCos = twiddleCos256;
			twiddleSin = twiddleSin256;
		}

		// Combine both halves into the full-length spectrum.
		for (int z = 0; z < subLength; z++) {
			float ma = twiddleCos[z];
			float mt = twiddleSin[z];

			float rez = workSin[z] * ma - workCos[z] * mt;
			float mb = mt * workSin[z];
			float imz = ma * workCos[z] + mb;

			real[z + subLength] = workRe[z] - rez;
			imaginary[z + subLength] = workIm[z] - imz;
			real[z] = workRe[z] + rez;
			imaginary[z] = imz + workIm[z];
		}
	}

	/**
	 * Inverse FFT through the forward FFT with real and imaginary parts swapped.
	 */
	@Override
	public final strictfp void inverseFft(float[] real, float[] imaginary,
			int length) {
		float compensator = 1.0f / length;
		// Passing imaginary as the real array swaps the parts going in, and because the outputs
		// land in the same swapped arrays, they come out swapped back; scaling by 1/length
		// completes the inverse. For example, a spectrum of all 1s in real returns 1 in real[0]
		// and 0 elsewhere.
		fftButterflies(imaginary, real, length);
		
		for (int z = 0; z < length; z ++) {
			real[z] *= compensator;
			imaginary[z] *= compensator;
		}
	}

	@Override
	public final strictfp float toPolar(float[] left, float[] right, int length) {
		float maxFrequency = EngineSettings.getInstance().getMaxFrequency();
		int half = length / 2;
		float weighting = 0;
		float sum = 0;

		for (int i = 0; i < half; i++) {
			float power = left[i] * left[i] + right[i] * right[i];

			weighting += i * power;
			sum += power;

			float phase = (float) Math.atan2(right[i], left[i]);
			right[i] = phase;
			// A power of 1 gives 0 dB before the offset, and a power of 0 gives negative infinity.
			left[i] = (float) (Math.log10(power) * 10.0) - maxFrequency;

			float delta = phase - prevPhase[i];

			// Unwrap the phase difference into [-PI, PI].
			if (delta < -Math.PI) {
				// Adds 2 PI; for example, a previous phase of 3.0 and a new phase of -3.0 give
				// -6.0, which becomes about 0.283.
				delta =
						(float) (Math.PI - prevPhase[i]
								+ phase + Math.PI);
			} else if (delta > Math.PI) {
				// Subtracts 2 PI; for example, a previous phase of -3.0 and a new phase of 3.0
				// give 6.0, which becomes about -0.283.
				delta =
						(float) (-(2 * Math.PI) - prevPhase[i] + phase);
			}

			// prevPhase starts at zero, so the first call measures change from 0.
			phaseDelta[i] = delta;
			prevPhase[i] = phase;
		}

		// Only magnitudes are mirrored; the upper half of right is left as it was.
		for (int i = 1; i < half; i++) {
			left[length - i] = left[i];
		}

		// For example, all power in bin 10 at 43.07 Hz per bin returns about 430.7 Hz; a silent
		// spectrum gives 0/0, which is NaN.
		return frameRate * weighting / sum;
	}

	@Override
	public final strictfp void release() {
		// The spare buffer, filled by renderPartials this frame, becomes the one read next frame.
		// The first call makes bufferB active, whose slots are still all zero.
		useBufferA = !useBufferA;

		if (useBufferA) {
			activeBuffer = bufferA;
			spareBuffer = bufferB;
		} else {
			activeBuffer = bufferB;
			spareBuffer = bufferA;
		}
	}
}
