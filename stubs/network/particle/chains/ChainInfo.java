// Stand-in for the maker's chain list (network.particle.chains), which no registry serves: a few real
// chains with the members the SDK reads. Written in Java so Kotlin callers may use both the
// `isEvmChain` property form and the `isEvmChain()` call form, as the SDK does.
package network.particle.chains;

import java.util.Arrays;
import java.util.List;

public class ChainInfo {

    public static class NativeCurrency {
        private final String name;
        private final String symbol;
        private final int decimals;

        public NativeCurrency(String name, String symbol, int decimals) {
            this.name = name;
            this.symbol = symbol;
            this.decimals = decimals;
        }

        public String getName() { return name; }
        public String getSymbol() { return symbol; }
        public int getDecimals() { return decimals; }
    }

    public static final String CHAIN_TYPE_EVM = "evm";
    public static final String CHAIN_TYPE_SOLANA = "solana";

    public static final ChainInfo Ethereum = new ChainInfo(1L, "Ethereum", "Mainnet", CHAIN_TYPE_EVM,
            new NativeCurrency("Ether", "ETH", 18), true, true, null);
    public static final ChainInfo EthereumSepolia = new ChainInfo(11155111L, "Ethereum", "Sepolia", CHAIN_TYPE_EVM,
            new NativeCurrency("Sepolia Ether", "ETH", 18), true, false, null);
    public static final ChainInfo BNBChain = new ChainInfo(56L, "BSC", "Mainnet", CHAIN_TYPE_EVM,
            new NativeCurrency("BNB", "BNB", 18), false, true, null);
    public static final ChainInfo Tron = new ChainInfo(728126428L, "Tron", "Mainnet", CHAIN_TYPE_EVM,
            new NativeCurrency("TRX", "TRX", 6), false, true, null);
    public static final ChainInfo Solana = new ChainInfo(101L, "Solana", "Mainnet", CHAIN_TYPE_SOLANA,
            new NativeCurrency("Solana", "SOL", 9), false, true, null);
    public static final ChainInfo SolanaDevnet = new ChainInfo(103L, "Solana", "Devnet", CHAIN_TYPE_SOLANA,
            new NativeCurrency("Solana", "SOL", 9), false, false, null);

    public static List<ChainInfo> getAllChains() {
        return Arrays.asList(Ethereum, EthereumSepolia, BNBChain, Tron, Solana, SolanaDevnet);
    }

    /** The chain with this id, or null when the list has none. */
    public static ChainInfo getChain(long id) {
        for (ChainInfo chain : getAllChains()) {
            if (chain.id == id) return chain;
        }
        return null;
    }

    private final long id;
    private final String name;
    private final String network;
    private final String chainType;
    private final NativeCurrency nativeCurrency;
    private final boolean eip1559Supported;
    private final boolean mainnet;
    private final String icon;

    public ChainInfo(long id, String name, String network, String chainType, NativeCurrency nativeCurrency,
                     boolean eip1559Supported, boolean mainnet, String icon) {
        this.id = id;
        this.name = name;
        this.network = network;
        this.chainType = chainType;
        this.nativeCurrency = nativeCurrency;
        this.eip1559Supported = eip1559Supported;
        this.mainnet = mainnet;
        this.icon = icon;
    }

    public long getId() { return id; }
    public String getName() { return name; }
    public String getNetwork() { return network; }
    public String getChainType() { return chainType; }
    public NativeCurrency getNativeCurrency() { return nativeCurrency; }
    /** Icon URL; null when none is known, which leaves the image view empty. */
    public String getIcon() { return icon; }

    /** Name and network, e.g. "Ethereum Mainnet" or "Solana Devnet". */
    public String getFullname() { return name + " " + network; }

    public boolean isMainnet() { return mainnet; }
    public boolean isEvmChain() { return CHAIN_TYPE_EVM.equals(chainType); }
    public boolean isSolanaChain() { return CHAIN_TYPE_SOLANA.equals(chainType); }
    public boolean isEIP1559Supported() { return eip1559Supported; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChainInfo)) return false;
        ChainInfo other = (ChainInfo) o;
        return id == other.id && chainType.equals(other.chainType);
    }

    @Override
    public int hashCode() { return Long.hashCode(id) * 31 + chainType.hashCode(); }

    @Override
    public String toString() { return getFullname() + " (" + id + ")"; }
}
