/*
 * Stand-in for the managed server's BMC: its software licences (product keys), added to the
 * module by license_init (called from oem.c). No key is ever activated here: activation is always
 * refused, so the key list stays empty and the OOB key inactive.
 *   OEM command A0h (NetFn 30h), as IPMIOOBLicenseCommand defines it, data[0]:
 *   01h OOB key state: 1 activated, 0 not
 *   02h activate the OOB key, data[1..] the key: refused (CCh, not a valid key)
 *   03h clear the OOB key, 05h clear all node product keys, 06h clear the DCMS licence: done
 *   04h node product key, data[1] index: the number of keys, then that key's fields (none here)
 * The software FRU that tells the client to ask these (rather than Redfish) is FRU device 0Fh of
 * bmc3.emu.
 */
#include <OpenIPMI/serv.h>
#include <OpenIPMI/mcserv.h>

static int oob_activated, node_keys;

static void
license(lmc_data_t *mc, msg_t *msg, unsigned char *rdata,
        unsigned int *rdata_len, void *cb_data)
{
    rdata[0] = 0;
    *rdata_len = 1;
    switch (msg->len < 1 ? 0 : msg->data[0]) {
    case 0x01:
        rdata[1] = oob_activated;
        *rdata_len = 2;
        break;
    case 0x02:
        rdata[0] = msg->len < 2 ? 0xC7 : 0xCC;
        break;
    case 0x03:
        oob_activated = 0;
        break;
    case 0x04:
        rdata[0] = msg->len < 2 ? 0xC7 : 0;
        rdata[1] = node_keys;
        *rdata_len = 2;
        break;
    case 0x05:
        node_keys = 0;
        break;
    case 0x06:
        break;
    default:
        rdata[0] = msg->len < 1 ? 0xC7 : 0xCC;
    }
}

int
license_init(sys_data_t *sys, const char *options)
{
    return ipmi_emu_register_cmd_handler(0x30, 0xA0, license, NULL);
}
